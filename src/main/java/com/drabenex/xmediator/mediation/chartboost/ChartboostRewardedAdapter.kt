/*
 * Adapts the Chartboost rewarded ad to the RewardedAdapter contract. onLoad creates the SDK ad
 * with one shared callback and starts caching. The callback sends load results to the load
 * listener and show, impression, click and dismiss events to the show listener. It sends earned
 * rewards to the reward listener. isReady and onShowed both require a cached ad, and onDestroy
 * clears the reference so both then behave as if nothing was loaded.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity

import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

internal class ChartboostRewardedAdapter(
    private val loadParams: ChartboostLoadParams
) : RewardedAdapter() {

    /**
     * Holds the SDK ad from the latest onLoad; null before the first load and after onDestroy.
     */
    private var chartboostRewarded: Rewarded? = null

    /**
     * Shared by every Rewarded that onLoad creates; each listener is reached through ?., so events
     * are silently dropped while that listener is unset.
     */
    private val rewardedCallback = object : RewardedCallback {
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            if (cacheError == null) {
                XMediatorLogger.debug(Category.chartboost) { "onAdLoaded" }
                loadListener?.onLoaded()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToLoad: with code ${cacheError.code.name} -> ${cacheError.exception?.message}" }
                // The listener gets only the code's name as errorName; a missing exception message
                // is logged as the text null.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = cacheError.code.name))
            }
        }

        // Nothing is forwarded when the SDK is asked to show; only the result in onAdShown is
        // reported.
        override fun onAdRequestedToShow(showEvent: ShowEvent) {}

        override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
            if (showError == null) {
                XMediatorLogger.debug(Category.chartboost) { "onAdShown" }
                showListener?.onShowed()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToShow: with code ${showError.code.name} -> ${showError.exception?.message}" }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = showError.code.name))
            }
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onImpressionRecorded" }
            showListener?.onNetworkImpression()
        }

        // Logged whether or not clickError is set; the click listener is called only for a click
        // without error.
        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            XMediatorLogger.debug(Category.chartboost) { "onAdClicked" }
            if (clickError == null) {
                showListener?.onClicked()
            }
        }

        // The event's contents are not passed on, so the reward listener learns only that a reward
        // was earned, not its details.
        override fun onRewardEarned(event: RewardEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onRewardEarned" }
            rewardListener?.onEarnReward()
        }

        override fun onAdDismiss(event: DismissEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onAdDismiss" }
            showListener?.onDismissed()
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.chartboost) { "onLoad" }
        // A fresh SDK object is built on each call and cache() starts loading; the load listener
        // hears the result only through onAdLoaded.
        chartboostRewarded = Rewarded(
            location = loadParams.adLocation,
            callback = rewardedCallback,
            mediation = loadParams.mediation
        ).apply { cache() }
    }

    /**
     * False when onLoad has not run or onDestroy has cleared the ad, via the elvis fallback.
     */
    override fun isReady(): Boolean = chartboostRewarded?.isCached() ?: false

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.chartboost) { "onShowed" }
        // If the ad is not cached, nothing is shown and a generic show failure is reported.
        if (chartboostRewarded?.isCached() == true) {
            // This method does not report success itself; onAdShown in the callback does.
            chartboostRewarded?.show()
        } else {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }
    }

    /**
     * Dropping the reference makes isReady false, so onShowed reports a show failure.
     */
    override fun onDestroy() {
        chartboostRewarded = null
        XMediatorLogger.debug(Category.chartboost) { "onDestroy" }
    }
}
