// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.ResponseInfo;

// A test native ad for its ad unit: headline, body and call to action.
public final class NativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private final ResponseInfo responseInfo = new ResponseInfo();

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * The headline, body and call to action are fixed texts here, whereas the SDK returns the
     * assets of the ad it loaded.
     */
    public String getHeadline() { return "Test ad"; }
    public String getBody() { return "Native test ad of " + adUnitId; }
    public String getCallToAction() { return "Open"; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public void destroy() {}

    // The impression is recorded when a NativeAdView takes the ad; a click on its call to action is a click.
    void recordImpression() { adListener.onAdImpression(); }

    void performClick() { adListener.onAdClicked(); }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
