// Stand-in for the Mintegral SDK (not its real code): only the members the adapters call.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Loading completes on the main thread; show plays the loaded video once to its end and closes it.
public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoWithCodeListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoWithCodeListener listener) { this.listener = listener; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardVideoWithCodeListener current = listener;
            if (current == null) return;
            current.onLoadSuccess(ids);
            ready = true;
            current.onVideoLoadSuccess(ids);
        });
    }

    public boolean isReady() { return ready; }

    public String getCreativeIdWithUnitId() { return null; }

    public String getRequestId() { return null; }

    public void show() { show(null); }

    public void show(String rewardId) {
        RewardVideoWithCodeListener current = listener;
        if (!ready || current == null) return;
        ready = false;
        current.onAdShow(ids);
        current.onVideoComplete(ids);
        current.onEndcardShow(ids);
        // Here the view always counts as complete, whereas Mintegral sets it from whether the user
        // watched to the end.
        current.onAdClose(ids, new RewardInfo(true));
    }
}
