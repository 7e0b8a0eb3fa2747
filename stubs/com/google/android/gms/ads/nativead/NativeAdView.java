// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

// Holds the app's native layout; setNativeAd records the impression, the call to action view clicks.
public final class NativeAdView extends FrameLayout {
    private View callToActionView;

    public NativeAdView(Context context) { super(context); }

    /**
     * The headline and body views are ignored in this stub, whereas the SDK registers them as the
     * ad's asset views.
     */
    public void setHeadlineView(View view) {}
    public void setBodyView(View view) {}
    public void setCallToActionView(View view) { this.callToActionView = view; }

    public void setNativeAd(NativeAd nativeAd) {
        if (callToActionView != null) callToActionView.setOnClickListener(v -> nativeAd.performClick());
        nativeAd.recordImpression();
    }
}
