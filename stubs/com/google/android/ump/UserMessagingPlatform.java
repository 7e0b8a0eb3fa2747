// Stand-in for the Google User Messaging Platform SDK (not its real code): only the members the CMP provider calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

// No form is ever required, so loading or showing one dismisses at once without an error.
public final class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) { return ConsentInformation.INSTANCE; }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
