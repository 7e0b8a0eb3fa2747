// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;

// Loads one native ad on the main thread for the ad unit.
public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.onNativeAdLoaded = builder.onNativeAdLoaded;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Always delivers an ad and never calls onAdFailedToLoad, unlike the SDK, which reports no
        // fill or network errors there.
        new Handler(Looper.getMainLooper()).post(() -> onNativeAdLoaded.onNativeAdLoaded(new NativeAd(adUnitId, adListener)));
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private AdListener adListener = new AdListener() {};

        public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) { this.onNativeAdLoaded = listener; return this; }
        public Builder withAdListener(AdListener listener) { this.adListener = listener; return this; }
        public AdLoader build() { return new AdLoader(this); }
    }
}
