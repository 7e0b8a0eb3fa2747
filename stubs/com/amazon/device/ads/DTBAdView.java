// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

// Fetching the bid's ad completes on the main thread: loaded, then the impression of the shown banner.
public class DTBAdView extends View {
    private DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        // bidInfo is ignored here; the APS SDK renders the ad the bid describes.
        new Handler(Looper.getMainLooper()).post(() -> {
            DTBAdBannerListener current = listener;
            if (current == null) return;
            current.onAdLoaded(this);
            current.onImpressionFired(this);
        });
    }

    public void destroy() { listener = null; }
}
