/*
 * Wraps an interstitial Loadable so it can be shown where a rewarded ad is expected. Show,
 * readiness, load and destroy calls go to the wrapped object. Before showing, it installs a
 * RewardOnShowListener around the current show listener so that the reward listener receives a
 * synthetic earned-reward event. The rewardGranted flag is shared with that listener.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Activity
import com.drabenex.xmediator.core.domain.DomainLogger
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import java.util.concurrent.atomic.AtomicBoolean

internal class InterstitialAsRewardedLoadable(val interstitialLoadable: Loadable) :
    Loadable,
    Showable,
    Rewardable,
    ShowableFromAdSpace {

    /**
     * Reads and writes the wrapped ad's listener; if the wrapped ad is not Showable, reads give
     * null and writes are dropped.
     */
    override var showListener: AdapterShowListener?
        get() = (interstitialLoadable as? Showable)?.showListener
        set(value) {
            (interstitialLoadable as? Showable)?.showListener = value
        }
    /**
     * Held here rather than on the wrapped ad and handed to RewardOnShowListener at show time, so
     * set it before showing.
     */
    override var rewardListener: RewardListener? = null
    /**
     * Copied once at construction; later assignments here do not reach the wrapped ad.
     */
    override var loadListener: LoadableListener? = interstitialLoadable.loadListener
    /**
     * Never reset in this class, so one wrapper grants at most one reward.
     */
    val rewardGranted = AtomicBoolean(false)

    override fun destroy() {
        return interstitialLoadable.destroy()
    }

    override fun isReady(): Boolean {
        return (interstitialLoadable as? Showable)?.isReady() ?: false
    }

    override fun load() {
        interstitialLoadable.load()
    }

    /**
     * The ad-space path is taken only when the wrapped ad is both ShowableFromAdSpace and
     * Showable. Otherwise it falls back to show(activity), which drops adSpace.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        if (interstitialLoadable is ShowableFromAdSpace && interstitialLoadable is Showable) {
            val originalListener = rewardListener
            interstitialLoadable.showListener =
                RewardOnShowListener(interstitialLoadable.showListener, this, originalListener)
            AdRepoLogger.debug("itt_as_rew") { "onShowed: $adSpace" }
            interstitialLoadable.onShowed(activity, adSpace)
        } else {
            AdRepoLogger.debug("itt_as_rew") { "show" }
            show(activity)
        }
    }

    /**
     * A non-Showable wrapped ad only logs here: no show listener callback fires.
     */
    override fun show(activity: Activity) {
        if (interstitialLoadable !is Showable) {
            DomainLogger.logInfo("itt_as_rew") { "show: interstitial loadable is not showable" }
            return
        }
        interstitialLoadable.showListener = RewardOnShowListener(interstitialLoadable.showListener, this, rewardListener)
        interstitialLoadable.show(activity)
    }

}
