/*
 * Adapts an Amazon DTBAdInterstitial to the rewarded adapter base. onLoad resolves the activity
 * from a weak reference, builds the interstitial with an inner listener and fetches it from the
 * response's bid info. onShowed then shows that same instance, so load has to come before show.
 * SDK callbacks drive loadListener, showListener and rewardListener, and video completion counts
 * as the reward. isReady only checks that an interstitial object exists, and onDestroy drops that
 * reference.
 */
package com.drabenex.xmediator.mediation.aps.adapter.mediation

import android.app.Activity
import android.view.View
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.SDKUtilities
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps
import com.drabenex.xmediator.mediation.aps.utils.toExtras
import java.lang.ref.WeakReference

internal class ApsFullscreenAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val dtbAdResponse: DTBAdResponse,
    val slotId: String?
) : RewardedAdapter() {

    /**
     * Passes null as the bid type, unlike the banner path, which passes MRAID. The string is used
     * as log context.
     */
    private var extras: String = dtbAdResponse.toExtras(slotId.orEmpty(), null)
    private var adView: DTBAdInterstitial? = null
    /**
     * Turns true as soon as onLoad creates the interstitial, before onAdLoaded fires. It turns
     * false again after onDestroy.
     */
    override fun isReady(): Boolean = adView != null

    override fun onDestroy() {
        XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onDestroy $extras" }
        // Dropping the reference makes isReady false and turns a later onShowed into a no-op.
        adView = null
    }

    override fun onLoad() {
        // The weak reference does not keep the activity alive. If the activity has already been
        // collected, the load fails at once with MISSING_ACTIVITY and no interstitial is created.
        val activity = activityWeakReference.get()
        XMediatorLogger.info(Category.aps) { "ApsFullscreenAdapter:onLoad -> $extras" }
        if (activity == null) {
            XMediatorLogger.error(Category.aps) { "ApsFullscreenAdapter:onLoad -> MISSING_ACTIVITY"}
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }
        adView = DTBAdInterstitial(
            activity,
            FullscreenListener()
        )
        // The result comes back later through FullscreenListener's onAdLoaded or onAdFailed.
        adView?.fetchAd(SDKUtilities.getBidInfo(dtbAdResponse))
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onShowed $extras" }
        // The activity parameter is unused because the interstitial was bound to an activity at
        // load time. If nothing was loaded, or the adapter was destroyed, the safe call does
        // nothing.
        adView?.show()
    }

    inner class FullscreenListener : DTBAdInterstitialListener {
        override fun onAdClicked(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdClicked -> $extras" }
            showListener?.onClicked()
        }

        override fun onAdClosed(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdClosed -> $extras" }
            showListener?.onDismissed()
        }

        override fun onAdFailed(view: View?) {
            XMediatorLogger.info(Category.aps) { "ApsFullscreenAdapter:onAdFailed -> $extras" }
            // The callback gives no error detail, so a fixed code is reported.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(0))
        }

        override fun onAdLeftApplication(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdLeftApplication -> $extras" }
        }

        override fun onAdLoaded(view: View?) {
            XMediatorLogger.info(Category.aps) { "ApsFullscreenAdapter:onAdLoaded -> $extras" }
            loadListener?.onLoaded()
        }

        override fun onAdOpen(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onAdOpen -> $extras" }
            showListener?.onShowed()
        }

        override fun onImpressionFired(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onImpressionFired -> $extras" }
            showListener?.onNetworkImpression()
        }

        override fun onVideoCompleted(view: View?) {
            XMediatorLogger.debug(Category.aps) { "ApsFullscreenAdapter:onVideoCompleted -> $extras" }
            // Video completion triggers the reward. rewardListener comes from the base class.
            rewardListener?.onEarnReward()
        }
    }
}
