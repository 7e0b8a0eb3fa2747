// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

// Loading completes on the main thread: loaded, then the impression of the shown banner.
public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private BannerSize size;
    private BannerAdWithCodeListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdWithCodeListener listener) { this.listener = listener; }

    public void load() {
        // This stub never calls onLoadFailedWithCode and ignores the banner size, unlike
        // Mintegral.
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdWithCodeListener current = listener;
            if (current == null) return;
            current.onLoadSuccessed(ids);
            current.onLogImpression(ids);
        });
    }

    public void release() { listener = null; }
}
