// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

// Loading completes on the main thread; show displays the loaded ad once and closes it.
public class MBNewInterstitialHandler {
    private final MBridgeIds ids;
    private NewInterstitialWithCodeListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialWithCodeListener listener) { this.listener = listener; }

    public void load() {
        // This stub never calls onResourceLoadFailWithCode, whereas Mintegral reports a failed
        // load with an error code.
        new Handler(Looper.getMainLooper()).post(() -> {
            NewInterstitialWithCodeListener current = listener;
            if (current == null) return;
            ready = true;
            current.onResourceLoadSuccess(ids);
        });
    }

    public boolean isReady() { return ready; }

    public String getCreativeIdWithUnitId() { return null; }

    public void show() {
        NewInterstitialWithCodeListener current = listener;
        if (!ready || current == null) return;
        ready = false;
        current.onAdShow(ids);
        current.onAdClose(ids, new RewardInfo(false));
    }
}
