/*
 * Adapts one FullScreenCustomAdapter to the core's rewarded contract. onLoad checks the activity
 * and hands the handler the current load listener before loading. onShowed hands over the show and
 * reward listeners before showing, and onDestroy passes the call on.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import java.lang.ref.WeakReference

/** Interstitials are served by the same adapter, with a handler that earns no reward. */
internal typealias MintegralInterstitialAdapter = MintegralRewardedAdapter

/**
 * Drives one Mintegral fullscreen handler: the listeners current at load and at show are handed
 * to it, and a load needs the activity to still be alive.
 */
internal class MintegralRewardedAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val customAdapter: FullScreenCustomAdapter,
) : RewardedAdapter() {

    override fun isReady(): Boolean = customAdapter.isReady

    override fun onLoad() {
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        // The listener is copied into the handler at this moment, so one assigned after onLoad
        // does not reach the load callbacks.
        customAdapter.setLoadListener(loadListener)
        customAdapter.load(activity, loadParams)
    }

    /**
     * The activity argument is not passed on. Listeners are set before show so that no show
     * callback is missed.
     */
    override fun onShowed(activity: Activity) {
        customAdapter.setShowListener(showListener)
        customAdapter.setRewardedListener(rewardListener)
        customAdapter.show()
    }

    override fun onDestroy() {
        customAdapter.destroy()
    }
}
