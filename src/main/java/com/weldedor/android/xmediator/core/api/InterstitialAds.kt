/*
 * Exposes interstitial ads by wrapping a FullscreenAds<Interstitial> and a FullscreenEventNotifier
 * of Listener, with readiness, capping, show and listener methods shaped like the app open
 * wrapper. Loading follows one of two routes. Normally load passes the given placementId to
 * loadPlacement. With the simplified ad repository toggle on, it instead reads the interstitial
 * config held by InitRepository and loads every eager placement listed there. Each loadPlacement
 * call may resend a stored load result to listeners when no new load began. Show failures are
 * logged by dispatchShowError and then sent to listeners through onFailedToShow.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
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
 * Both collaborators are supplied through the internal constructor. The only other state used is
 * the shared InitRepository data, which loadEagerPlacements reads.
 */
class InterstitialAds internal constructor(
    private val fullscreenEvents: FullscreenEventNotifier<Listener>,
    private val interstitialAds: FullscreenAds<Interstitial>
) {

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.InterstitialAds) { logAddListenerCalled() }
        fullscreenEvents.addListener(listener)
    }

    /**
     * The ad type is fixed to AdType.INTERSTITIAL, so only interstitial caps for this ad space are
     * checked. The answer is logged, then returned unchanged.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean =
        interstitialAds.isCapped(AdType.INTERSTITIAL, adSpace).also {
            XMediatorLogger.info(Category.InterstitialAds) { logIsAdSpaceCapped(adSpace, it) }
        }

    /**
     * Asks whether any interstitial is ready, with no placement filter. The logging step does not
     * alter the returned value.
     */
    fun isReady(): Boolean =
        interstitialAds.isReady().also {
            XMediatorLogger.info(Category.InterstitialAds) { logIsAnyReady(it) }
        }

    /**
     * Asks about one placement only. The result is logged alongside the placementId it was checked
     * for.
     */
    fun isReady(placementId: String): Boolean =
        interstitialAds.isReady(placementId = placementId).also {
            XMediatorLogger.info(Category.InterstitialAds) { logIsReadyForPlacement(placementId, it) }
        }

    /**
     * The toggle is read on every call, so changing it between calls switches the route. In the
     * eager branch the placementId argument is not used: a call for placement X loads whatever the
     * config lists, which may or may not include X.
     */
    fun load(placementId: String) {
        // With the workaround enabled, all eager placements from the AdRepository config are loaded instead
        if (XMediatorToggles.isSimplifiedAdRepoWorkaroundEnabled) {
            loadEagerPlacements()
        } else {
            loadPlacement(placementId)
        }
    }

    /**
     * Removal is handed to the notifier, the same object that addListener registers with.
     */
    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.InterstitialAds) { logRemoveListenerCalled() }
        fullscreenEvents.removeListener(listener)
    }

    /**
     * FullscreenAds picks which interstitial to show. On failure, the error is logged before
     * listeners hear of it, and no placement is named because the caller gave none.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.InterstitialAds) { logShowAny() }
        val result = interstitialAds.show(activity = activity)
        when (result) {
            is Either.Error -> {
                // run makes the ShowError the receiver, so each of the calls below refers to it as
                // this.
                result.error.run {
                    dispatchShowError(placementId = "", showError = this)
                    fullscreenEvents.onFailedToShow(placementId = "", error = this)
                    error(this)
                }
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Follows the same flow as show(activity), with adSpace forwarded to FullscreenAds and written
     * into the log line.
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.InterstitialAds) { logShowAnyWithAdSpace(adSpace) }
        val result = interstitialAds.show(activity = activity, adSpace = adSpace)
        when (result) {
            is Either.Error -> {
                result.error.run {
                    dispatchShowError(placementId = "", showError = this)
                    fullscreenEvents.onFailedToShow(placementId = "", error = this)
                    error(this)
                }
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * On failure, the caller's placementId is used in both the log entry and the onFailedToShow
     * event.
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.InterstitialAds) { logShowPlacement(placementId) }
        val result = interstitialAds.show(placementId = placementId, activity = activity)
        when (result) {
            is Either.Error -> {
                result.error.run {
                    dispatchShowError(placementId = placementId, showError = this)
                    fullscreenEvents.onFailedToShow(placementId = placementId, error = this)
                    error(this)
                }
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Combines a specific placement with an ad space. Errors are handled as in show(placementId,
     * activity).
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.InterstitialAds) { logShowPlacementSpace(placementId, adSpace) }
        val result = interstitialAds.show(placementId = placementId, activity = activity, adSpace = adSpace)
        when (result) {
            is Either.Error -> {
                result.error.run {
                    dispatchShowError(placementId = placementId, showError = this)
                    fullscreenEvents.onFailedToShow(placementId = placementId, error = this)
                    error(this)
                }
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Adds nothing to FullscreenListener. It exists so the notifier can be typed to interstitial
     * listeners.
     */
    interface Listener : FullscreenListener

    /**
     * Reads the InitRepository data at call time, so it reflects whatever config is stored there
     * at that moment. Only the first config whose adCacheType is AdTypeKey.interstitial is used,
     * and any later matches are ignored.
     */
    private fun loadEagerPlacements() {
        XMediatorLogger.debug(Category.InterstitialAds) { logEagerLoadingStart() }

        val eagerPlacements = InitRepository.adRepositoryData.adTypeConfigs.firstOrNull {
            it.adCacheType == AdTypeKey.interstitial
        }
        // A missing interstitial config means no loads at all; only a debug entry is written.
        if (eagerPlacements == null) {
            XMediatorLogger.debug(Category.InterstitialAds) { logNoConfigFound() }
            return
        }

        // Loads run one after another in list order. With entries for placements A and B,
        // loadPlacement(A) runs and then loadPlacement(B), each with its own resend check. An
        // empty list logs a size of 0 and loads nothing, and a repeated entry calls loadPlacement
        // again.
        val allPlacements = eagerPlacements.eagerPlacements
        XMediatorLogger.debug(Category.InterstitialAds) { logEagerPlacements(allPlacements.size, allPlacements) }
        allPlacements.forEach {
            XMediatorLogger.debug(Category.InterstitialAds) { logEagerLoading(it) }
            loadPlacement(it.placementId)
            // This entry only records that loadPlacement returned. Whether a new load actually
            // started is not reported, because didLoad stays inside loadPlacement.
            XMediatorLogger.debug(Category.InterstitialAds) { logTriggeredLoad(it) }
        }
    }

    /**
     * Serves both load routes. FullscreenAds.load reports whether a new load began. If it did not
     * and the resend toggle is on, the stored ad's loadResult is sent through onLoaded. A missing
     * ad or loadResult ends the safe-call chain and sends nothing.
     */
    private fun loadPlacement(placementId: String) {
        XMediatorLogger.info(Category.InterstitialAds) { logLoadPlacement(placementId) }
        val didLoad = interstitialAds.load(placementId = placementId)
        // Re-notify the cached load result when no new load was started
        if (!didLoad && XMediatorToggles.isResendLoadCallbackEnabled) {
            interstitialAds.loadedAd(placementId = placementId)?.loadResult?.let {
                fullscreenEvents.onLoaded(
                    placementId = placementId,
                    loadResult = it
                )
            }
        }
    }

    /**
     * Holds message builders, the error dispatcher and the eager-loading messages. Because the
     * companion is private, they are visible only inside this class.
     */
    private companion object {
        private fun logAddListenerCalled() = "Called #addListener"

        private fun logRemoveListenerCalled() = "Called #removeListener"

        private fun logLoadPlacement(placementId: String) = "Load ad with placementId $placementId"

        private fun logIsReadyForPlacement(placementId: String, isReady: Boolean) =
            "Is interstitial ready for placementId $placementId: $isReady"

        private fun logIsAnyReady(isReady: Boolean) = "Is any interstitial ready: $isReady"

        private fun logIsAdSpaceCapped(adSpace: String, isAdSpaceCapped: Boolean) =
            "Is interstitial adSpace $adSpace capped?: $isAdSpaceCapped"

        private fun logShowAny() = "Show any interstitial"

        private fun logShowPlacement(placementId: String) = "Show interstitial for placementId $placementId"

        private fun logShowPlacementSpace(placementId: String, adSpace: String) =
            "Show interstitial for placementId $placementId with adSpace: $adSpace"

        private fun logShowAnyWithAdSpace(adSpace: String) = "Show any interstitial with adSpace: $adSpace"

        private fun logShowErrorForPlacement(placementId: String, showError: ShowError) =
            "Show error for placementId $placementId: $showError"

        private fun logShowErrorForPlacementInfo(placementId: String, showError: ShowError) =
            "Show error for placementId $placementId: $showError"

        private fun logShowErrorForPlacementWarn(placementId: String, showError: ShowError) =
            "Show error for placementId $placementId: $showError"

        /**
         * Chooses the log level by error: ShowError.Loading is logged at info, and NotRequested
         * and all other errors at warning. The three builders it calls return the same text, so
         * the level is the only difference between the entries.
         */
        private fun dispatchShowError(placementId: String, showError: ShowError) {
            when (showError) {
                ShowError.NotRequested ->
                    XMediatorLogger.warning(Category.InterstitialAds) { logShowErrorForPlacement(placementId, showError) }
                ShowError.Loading ->
                    XMediatorLogger.info(Category.InterstitialAds) { logShowErrorForPlacementInfo(placementId, showError) }
                else ->
                    XMediatorLogger.warning(Category.InterstitialAds) { logShowErrorForPlacementWarn(placementId, showError) }
            }
        }

        // region [Eager Placement Logging]

        private fun logNoConfigFound() = "No AdRepository config found for adCacheType=interstitial. Skipping eager loads."

        private fun logEagerLoadingStart() = "Loading AdRepository eager interstitial placements..."

        /**
         * size is passed separately, and at its only call site it equals entries.size. The message
         * lists only the placement ids, not the whole entries.
         */
        private fun logEagerPlacements(size: Int, entries: List<AdProviderEntry>) =
            "Found $size eager interstitial placements in AdRepository config: ${entries.map { it.placementId }}"

        private fun logEagerLoading(it: AdProviderEntry) = "Eager-loading interstitial for placementId='${it.placementId}'"

        private fun logTriggeredLoad(it: AdProviderEntry) = "Triggered load for placementId='${it.placementId}'"

        // endregion
    }
}
