/*
 * Show listener decorator that forwards every event to an optional inner listener. On dismissal or
 * network impression, it also fires a single synthetic onEarnReward on the supplied reward
 * listener.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener

internal class RewardOnShowListener(
    private val listener: AdapterShowListener?,
    private val promise: InterstitialAsRewardedLoadable,
    private val rewardListener: RewardListener?
) : AdapterShowListener {

    /**
     * The once-only flag lives on the promise, so several listeners wrapping the same promise
     * still grant together at most once.
     */
    private fun grantRewardOnce() {
        if (!promise.rewardGranted.getAndSet(true)) {
            AdRepoLogger.debug("itt_as_rew") { "simulate on earn reward event" }
            rewardListener?.onEarnReward()
        }
    }

    override fun onClicked() {
        listener?.onClicked()
    }

    /**
     * Reward is granted before dismissal is forwarded, whereas impressions forward first and grant
     * afterwards.
     */
    override fun onDismissed() {
        grantRewardOnce()
        listener?.onDismissed()
    }

    /**
     * Failure to show grants no reward.
     */
    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        listener?.onFailedToShow(adapterShowError)
    }

    override fun onNetworkImpression() {
        listener?.onNetworkImpression()
        grantRewardOnce()
    }

    override fun onNetworkImpression(info: AdapterImpressionInfo) {
        listener?.onNetworkImpression(info)
        grantRewardOnce()
    }

    override fun onShowed() {
        listener?.onShowed()
    }

}
