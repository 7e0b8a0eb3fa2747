/*
 * Rewarded version of the Moloco interstitial adapter: it creates a rewarded interstitial, loads
 * it from the bid response and shows it on the given activity. Its show listener adds the reward
 * callback on top of the shared show callbacks and forwards that callback to rewardListener.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.moloco.sdk.publisher.RewardedAdShowListener
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import java.lang.ref.WeakReference

/** Wraps one Moloco rewarded ad loaded from the won bid. */
internal class MolocoRewardedAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
) : RewardedAdapter() {

    private var ad: RewardedInterstitialAd? = null

    private val adLoadListener = molocoLoadListener("Rewarded", loadParams.adUnitId)

    /**
     * Delegation with "by" forwards every AdShowListener callback to the shared show listener, so
     * only onUserRewarded is written here.
     */
    private val adShowListener = object : RewardedAdShowListener, AdShowListener by molocoShowListener({ showListener }) {
        override fun onUserRewarded(molocoAd: MolocoAd) {
            // rewardListener is read when the callback fires, so a listener cleared by then gets
            // nothing; the reward is reported apart from dismissal.
            rewardListener?.onEarnReward()
        }
    }

    /**
     * True only once the ad exists and Moloco reports it loaded.
     */
    override fun isReady(): Boolean = ad?.isLoaded ?: false

    /** Like the banner, a load needs the activity to still be alive. */
    override fun onLoad() {
        if (activityWeakReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        Moloco.createRewardedInterstitial(loadParams.adUnitId) { created ->
            if (created == null) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "AD_NOT_CREATED"))
            } else {
                ad = created
                created.load(loadParams.bidResponse, adLoadListener)
            }
        }
    }

    override fun onShowed(activity: Activity) {
        ad?.show(activity, adShowListener)
    }

    override fun onDestroy() {
        ad?.destroy()
        ad = null
    }
}
