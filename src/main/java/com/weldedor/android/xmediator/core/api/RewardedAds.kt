/*
 * Public entry point for rewarded ads that delegates loading, readiness checks, capping checks and
 * showing to a FullscreenAds<Rewarded>, logging each call. Results reach listeners through a
 * shared FullscreenEventNotifier. load either loads the requested placement or, when the
 * simplified ad repo toggle is on, ignores the argument and loads every eager placement from the
 * rewarded ad-type config held in InitRepository. Each show overload calls the matching
 * FullscreenAds.show. On an Either.Error it logs at a level chosen by error kind and sends
 * onFailedToShow. The Listener interface adds a reward callback to the shared fullscreen
 * callbacks.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdProviderEntry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * The constructor is internal, so instances are built only inside this module.
 */
class RewardedAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val rewardedAds: FullscreenAds<Rewarded>
) {
    fun load(placementId: String) {
        // With the toggle on, placementId is not used. For example, load("x") with eager
        // placements a and b loads a and b, and x only if it is one of them.
        if (XMediatorToggles.isSimplifiedAdRepoWorkaroundEnabled) {
            loadEagerPlacements()
        } else {
            loadPlacement(placementId)
        }
    }

    // Loads every placement of the rewarded AdRepository config instead of the requested one.
    private fun loadEagerPlacements() {
        XMediatorLogger.debug(Category.RewardedAds) { describeLoadingEager() }
        // Only the first config whose adCacheType is rewarded is used. Any later rewarded configs
        // are ignored.
        val eagerConfig = InitRepository.adRepositoryData.adTypeConfigs.firstOrNull { it.adCacheType == AdTypeKey.rewarded }

        // Without such a config nothing is loaded, not even the placement the caller asked for.
        if (eagerConfig == null) {
            XMediatorLogger.debug(Category.RewardedAds) { describeNoEagerConfig() }
            return
        }

        XMediatorLogger.debug(Category.RewardedAds) { describeEagerPlacements(eagerConfig.eagerPlacements.size, eagerConfig.eagerPlacements) }
        // An empty eagerPlacements list loads nothing. Every entry goes through loadPlacement, so
        // the resend rule applies to each one separately.
        eagerConfig.eagerPlacements.forEach { entry ->
            XMediatorLogger.debug(Category.RewardedAds) { describeEagerLoad(entry) }
            loadPlacement(entry.placementId)
            XMediatorLogger.debug(Category.RewardedAds) { describeTriggeredLoad(entry) }
        }
    }

    private fun loadPlacement(placementId: String) {
        XMediatorLogger.info(Category.RewardedAds) { describeLoadAd(placementId) }
        val wasLoaded = rewardedAds.load(placementId)
        // When rewardedAds.load returns false and the resend toggle is on, the load result of the
        // ad already held for that placement is sent as onLoaded, if there is one. A true return
        // sends nothing here.
        if (!wasLoaded && XMediatorToggles.isResendLoadCallbackEnabled) {
            rewardedAds.loadedAd(placementId)?.loadResult?.let { loadResult ->
                eventNotifier.onLoaded(placementId, loadResult)
            }
        }
    }

    /**
     * The answer comes entirely from rewardedAds.isReady() with no placement given. It is logged
     * as whether any rewarded ad is ready.
     */
    fun isReady(): Boolean {
        val isReady = rewardedAds.isReady()
        XMediatorLogger.info(Category.RewardedAds) { describeIsAnyReady(isReady) }
        return isReady
    }

    fun isReady(placementId: String): Boolean {
        val isReady = rewardedAds.isReady(placementId)
        XMediatorLogger.info(Category.RewardedAds) { describeIsReady(placementId, isReady) }
        return isReady
    }

    fun isAdSpaceCapped(adSpace: String): Boolean {
        // The capping check always uses AdType.REWARDED together with the given ad space.
        val adIsCapped = rewardedAds.isCapped(AdType.REWARDED, adSpace)
        XMediatorLogger.info(Category.RewardedAds) { describeIsAdSpaceCapped(adSpace, adIsCapped) }
        return adIsCapped
    }

    /**
     * The ad space is passed to FullscreenAds alongside the placement. Any show failure is logged
     * and then sent to listeners as onFailedToShow with this placement id.
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.RewardedAds) { describeShowWithAdSpace(placementId, adSpace) }
        val showAttempt = rewardedAds.show(placementId, activity, adSpace)
        when (showAttempt) {
            is Either.Error -> {
                logShowError(placementId, showAttempt.error)
                eventNotifier.onFailedToShow(placementId, showAttempt.error)
                error(showAttempt.error)
            }

            is Either.Success -> success(showAttempt.value)
        }
    }

    /**
     * Same flow as the ad-space overload, but without an ad space.
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.RewardedAds) { describeShowRewarded(placementId) }
        val showAttempt = rewardedAds.show(placementId, activity)
        when (showAttempt) {
            is Either.Error -> {
                logShowError(placementId, showAttempt.error)
                eventNotifier.onFailedToShow(placementId, showAttempt.error)
                error(showAttempt.error)
            }

            is Either.Success -> success(showAttempt.value)
        }
    }

    /**
     * FullscreenAds chooses which rewarded ad to show for this ad space. Because no placement id
     * is known here, failures are logged and reported to listeners with an empty placement id.
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.RewardedAds) { describeShowAny(adSpace) }
        val showAttempt = rewardedAds.show(activity, adSpace)
        when (showAttempt) {
            is Either.Error -> {
                logShowError("", showAttempt.error)
                eventNotifier.onFailedToShow("", showAttempt.error)
                error(showAttempt.error)
            }

            is Either.Success -> success(showAttempt.value)
        }
    }

    /**
     * Shows whichever rewarded ad FullscreenAds picks, with no placement or ad space. Failures are
     * reported with an empty placement id, as in the overload above.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.RewardedAds) { describeShowAnyRewarded() }
        val showAttempt = rewardedAds.show(activity)
        when (showAttempt) {
            is Either.Error -> {
                logShowError("", showAttempt.error)
                eventNotifier.onFailedToShow("", showAttempt.error)
                error(showAttempt.error)
            }

            is Either.Success -> success(showAttempt.value)
        }
    }

    /**
     * Registration goes to the shared notifier, which delivers every load, show-failure and other
     * fullscreen event from this class.
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.RewardedAds) { describeAddListener() }
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.RewardedAds) { describeRemoveListener() }
        eventNotifier.removeListener(listener)
    }

    /**
     * onEarnedReward has no default body, so every implementer must define it in addition to the
     * FullscreenListener callbacks.
     */
    interface Listener : FullscreenListener {
        fun onEarnedReward(placementId: String)
    }

    companion object {
        private fun describeLoadAd(placementId: String): String =
            """Load ad with placementId $placementId"""

        private fun describeIsReady(placementId: String, isReady: Boolean): String =
            """Is rewarded ready for placementId $placementId: $isReady"""

        private fun describeIsAdSpaceCapped(adSpace: String, adIsCapped: Boolean): String =
            """Is rewarded adSpace $adSpace capped?: $adIsCapped"""

        private fun describeIsAnyReady(isAnyReady: Boolean): String =
            """Is any rewarded ready: $isAnyReady"""

        private fun describeShowWithAdSpace(placementId: String, adSpace: String): String =
            """Show rewarded for placementId $placementId with adSpace: $adSpace"""

        private fun describeShowRewarded(placementId: String): String =
            """Show rewarded for placementId $placementId"""

        private fun describeShowAny(adSpace: String): String =
            """Show any rewarded with adSpace: $adSpace"""

        private fun describeShowAnyRewarded(): String =
            """Show any rewarded"""

        private fun describeAddListener(): String =
            """Called #addListener"""

        private fun describeRemoveListener(): String =
            """Called #removeListener"""

        private fun describeLoadingEager(): String =
            """Loading AdRepository eager rewarded placements..."""

        private fun describeNoEagerConfig(): String =
            """No AdRepository config found for adCacheType=rewarded. Skipping eager loads."""

        private fun describeEagerPlacements(count: Int, entries: List<AdProviderEntry>): String =
            """Found $count eager rewarded placements in AdRepository config: ${entries.map { it.placementId }}"""

        private fun describeEagerLoad(entry: AdProviderEntry): String =
            """Eager-loading rewarded for placementId='${entry.placementId}'"""

        private fun describeTriggeredLoad(entry: AdProviderEntry): String =
            """Triggered load for placementId='${entry.placementId}'"""

        private fun describeShowError(placementId: String, error: ShowError): String =
            """Show error for placementId $placementId: $error"""

        private fun describeShowFailure(placementId: String, error: ShowError): String =
            """Show error for placementId $placementId: $error"""

        private fun describeShowRejection(placementId: String, error: ShowError): String =
            """Show error for placementId $placementId: $error"""

        /**
         * Only the log level changes with the error kind: NotRequested and any kind not listed
         * here log a warning, and Loading logs at info. The three describe helpers build the same
         * text, so for example a Loading error for "p1" reads "Show error for placementId p1: "
         * followed by the error.
         */
        private fun logShowError(placementId: String, error: ShowError) {
            when (error) {
                ShowError.NotRequested -> XMediatorLogger.warning(Category.RewardedAds) { describeShowError(placementId, error) }
                ShowError.Loading -> XMediatorLogger.info(Category.RewardedAds) { describeShowFailure(placementId, error) }
                else -> XMediatorLogger.warning(Category.RewardedAds) { describeShowRejection(placementId, error) }
            }
        }
    }
}
