// Stand-in for the InMobi SDK (not its real code): only the members the adapters call.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.inmobi.ads.listeners.BannerAdEventListener;

// Loading completes on the main thread: fetched, loaded, then displayed with its impression.
public class InMobiBanner extends View {
    private final long placementId;
    private BannerAdEventListener listener;
    private int width;
    private int height;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setListener(BannerAdEventListener listener) { this.listener = listener; }

    public void load() {
        // This stub never calls onAdFetchFailed or onAdLoadFailed, unlike InMobi.
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdEventListener current = listener;
            if (current == null) return;
            AdMetaInfo info = new AdMetaInfo(null);
            current.onAdFetchSuccessful(this, info);
            current.onAdLoadSucceeded(this, info);
            current.onAdDisplayed(this);
            current.onAdImpression(this);
        });
    }

    /**
     * The bid response is ignored here, whereas InMobi renders the ad from that payload.
     */
    public void load(byte[] response) { load(); }

    public void destroy() { listener = null; }
}
