// Stand-in for the Unity Ads SDK (not its real code): only the members the adapters call.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

// Loading completes on the main thread: loaded, then shown.
public class BannerView extends RelativeLayout {
    private final String placementId;
    private final UnityBannerSize size;
    private Listener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public String getPlacementId() { return placementId; }
    public Listener getListener() { return listener; }
    public void setListener(Listener listener) { this.listener = listener; }

    /**
     * Unlike Unity Ads, loading never fails here, and no click is ever reported.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Listener current = listener;
            if (current == null) return;
            current.onBannerLoaded(this);
            current.onBannerShown(this);
        });
    }

    public void destroy() { listener = null; }

    public abstract static class Listener {
        public void onBannerLoaded(BannerView bannerAdView) {}
        public void onBannerShown(BannerView bannerAdView) {}
        public void onBannerClick(BannerView bannerAdView) {}
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {}
    }
}
