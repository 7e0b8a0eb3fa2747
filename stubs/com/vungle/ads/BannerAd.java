// Stand-in for the Vungle (Liftoff) SDK (not its real code): only the members the adapters call.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

// Loading completes on the main thread and makes the banner view; the view is shown at once (start, impression).
public class BannerAd extends BaseAd {
    private final BannerAdSize adSize;
    private BannerAdListener adListener;
    private View bannerView;

    public BannerAd(Context context, String placementId, BannerAdSize adSize) {
        super(context, placementId);
        this.adSize = adSize;
    }

    public BannerAdListener getAdListener() { return adListener; }
    public void setAdListener(BannerAdListener adListener) { this.adListener = adListener; }
    public View getBannerView() { return bannerView; }

    @Override
    public void load(String adMarkup) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdListener listener = adListener;
            if (listener == null) return;
            bannerView = new FrameLayout(context);
            listener.onAdLoaded(this);
            listener.onAdStart(this);
            listener.onAdImpression(this);
        });
    }

    public void finishAd() { bannerView = null; }
}
