// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    // error is null when the inspector closed normally.
    void onAdInspectorClosed(AdInspectorError error);
}
