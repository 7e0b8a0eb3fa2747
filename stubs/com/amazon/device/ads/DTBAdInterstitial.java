// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// Fetching completes on the main thread; show opens, records the impression, plays to the end and closes.
public class DTBAdInterstitial {
    private final Activity activity;
    private final DTBAdInterstitialListener listener;
    private boolean loaded;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onAdLoaded(null);
        });
    }

    /**
     * Here every callback runs inside show; in the APS SDK, closing waits for the user.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onAdOpen(null);
        listener.onImpressionFired(null);
        listener.onVideoCompleted(null);
        listener.onAdClosed(null);
    }
}
