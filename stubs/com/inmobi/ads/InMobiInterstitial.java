// Stand-in for the InMobi SDK (not its real code): only the members the adapters call.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

// Loading completes on the main thread; show displays the loaded ad once, unlocks the reward and dismisses it.
public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo loadedInfo;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdMetaInfo info = new AdMetaInfo(null);
            listener.onAdFetchSuccessful(this, info);
            loadedInfo = info;
            listener.onAdLoadSucceeded(this, info);
        });
    }

    /**
     * The bid response is ignored in this stub, whereas InMobi loads the ad from that payload.
     */
    public void load(byte[] response) { load(); }

    public boolean isReady() { return loadedInfo != null; }

    public void show() {
        AdMetaInfo info = loadedInfo;
        if (info == null) return;
        loadedInfo = null;
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this, info);
        listener.onAdImpression(this);
        // The rewards map is always null here, whereas InMobi passes the unlocked rewards.
        listener.onRewardsUnlocked(this, null);
        listener.onAdDismissed(this);
    }
}
