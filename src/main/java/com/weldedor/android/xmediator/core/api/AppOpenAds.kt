/*
 * Exposes app open ads to callers by wrapping a FullscreenAds<AppOpen>, which does the ad work,
 * and a FullscreenEventNotifier of Listener, which delivers events. Load, readiness and capping
 * requests go straight to FullscreenAds, and each answer is logged under Category.AppOpenAds
 * before it is returned. Each show overload calls the matching FullscreenAds.show. When that
 * returns an Either.Error, the ShowError is logged at a level picked by dispatchShowError and then
 * sent to listeners through onFailedToShow. Listeners added with addListener receive those events,
 * as well as any load result that load resends.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * Both collaborators come in through the internal constructor, so code outside the module cannot
 * build an instance. This class keeps no state of its own beyond the two references.
 */
class AppOpenAds internal constructor(
    private val fullscreenEvents: FullscreenEventNotifier<Listener>,
    private val appOpenAds: FullscreenAds<AppOpen>,
) {
    /**
     * FullscreenAds.load returns whether a new load was started. When it was not and the resend
     * toggle is on, the stored ad's loadResult goes to listeners through onLoaded, so a repeated
     * load call can still produce a load callback. If there is no loaded ad or it has no
     * loadResult, the safe-call chain stops and no event is sent.
     */
    fun load(placementId: String) {
        XMediatorLogger.info(Category.AppOpenAds) { logLoadPlacement(placementId) }
        val didLoad = appOpenAds.load(placementId = placementId)
        // Re-notify the cached load result when no new load was started
        if (!didLoad && XMediatorToggles.isResendLoadCallbackEnabled) {
            appOpenAds.loadedAd(placementId = placementId)?.loadResult?.let {
                fullscreenEvents.onLoaded(
                    placementId = placementId,
                    loadResult = it,
                )
            }
        }
    }

    /**
     * Tells if ad with given placement is ready to be shown
     */
    fun isReady(placementId: String): Boolean {
        // also logs the answer and then hands back the same Boolean, so logging never changes what
        // the caller receives.
        return appOpenAds.isReady(placementId = placementId).also {
            XMediatorLogger.info(Category.AppOpenAds) {
                logIsReadyForPlacement(placementId, it)
            }
        }
    }

    /**
     * Tells if at least one ad is ready to be shown
     */
    fun isReady(): Boolean {
        // Unlike the placement overload, this asks FullscreenAds whether any ad at all is ready,
        // with no placement filter.
        return appOpenAds.isReady().also {
            XMediatorLogger.info(Category.AppOpenAds) {
                logIsAnyReady(it)
            }
        }
    }

    /**
     * Tells if given ad space is capped.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean {
        // The ad type is fixed to AdType.APP_OPEN, so the cap checked is the one for this ad space
        // among app open ads only.
        return appOpenAds.isCapped(AdType.APP_OPEN, adSpace).also {
            XMediatorLogger.info(Category.AppOpenAds) {
                logIsAdSpaceCapped(adSpace, it)
            }
        }
    }

    /**
     * FullscreenAds picks which ad to show. On failure, the error is logged first and then passed
     * to listeners, with no placement named because the caller gave none.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.AppOpenAds) { logShowAny() }
        val result = appOpenAds.show(activity = activity)
        when (result) {
            is Either.Error -> {
                // run makes the ShowError the receiver, so this refers to it in the three calls
                // below.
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
     * Follows the same flow as show(activity), but forwards adSpace to FullscreenAds and adds it
     * to the log line.
     */
    fun show(
        activity: Activity,
        adSpace: String,
    ) {
        XMediatorLogger.info(Category.AppOpenAds) { logShowAnyWithAdSpace(adSpace) }
        val result = appOpenAds.show(activity = activity, adSpace = adSpace)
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
     * Shows the ad for one placement. On failure, the same placementId appears in both the log
     * entry and the onFailedToShow event, so listeners can tell which placement failed.
     */
    fun show(
        placementId: String,
        activity: Activity,
    ) {
        XMediatorLogger.info(Category.AppOpenAds) { logShowPlacement(placementId) }
        val result = appOpenAds.show(placementId = placementId, activity = activity)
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
     * Pairs a specific placement with an ad space. Errors are handled exactly as in
     * show(placementId, activity).
     */
    fun show(
        placementId: String,
        activity: Activity,
        adSpace: String,
    ) {
        XMediatorLogger.info(Category.AppOpenAds) { logShowPlacementSpace(placementId, adSpace) }
        val result = appOpenAds.show(placementId = placementId, activity = activity, adSpace = adSpace)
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
     * Registration is handed entirely to the notifier; this class keeps no listener list of its
     * own.
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.AppOpenAds) { logAddListenerCalled() }
        fullscreenEvents.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.AppOpenAds) { logRemoveListenerCalled() }
        fullscreenEvents.removeListener(listener)
    }

    /**
     * Adds no members to FullscreenListener. It gives app open listeners their own type, matching
     * the notifier's type parameter.
     */
    interface Listener : FullscreenListener

    /**
     * Holds the message builders and the error dispatcher. Because the companion is private, none
     * of them can be reached from outside this class.
     */
    private companion object {
        private fun logAddListenerCalled() = "Called #addListener"

        private fun logRemoveListenerCalled() = "Called #removeListener"

        private fun logLoadPlacement(placementId: String) = "Load ad with placementId $placementId"

        private fun logIsReadyForPlacement(
            placementId: String,
            isReady: Boolean,
        ) = "Is app open ready for placementId $placementId: $isReady"

        private fun logIsAnyReady(isReady: Boolean) = "Is any app open ready: $isReady"

        private fun logIsAdSpaceCapped(
            adSpace: String,
            isAdSpaceCapped: Boolean,
        ) = "Is app open adSpace $adSpace capped?: $isAdSpaceCapped"

        private fun logShowAny() = "Show any app open"

        private fun logShowPlacement(placementId: String) = "Show app open for placementId $placementId"

        private fun logShowPlacementSpace(
            placementId: String,
            adSpace: String,
        ) = "Show app open for placementId $placementId with adSpace: $adSpace"

        private fun logShowAnyWithAdSpace(adSpace: String) = "Show any app open with adSpace: $adSpace"

        /**
         * The three show-error builders return identical text. Only the log level chosen in
         * dispatchShowError tells their entries apart.
         */
        private fun logShowErrorForPlacement(
            placementId: String,
            showError: ShowError,
        ) = "Show error for placementId $placementId: $showError"

        private fun logShowErrorForPlacementWarn(
            placementId: String,
            showError: ShowError,
        ) = "Show error for placementId $placementId: $showError"

        private fun logShowErrorForPlacementInfo(
            placementId: String,
            showError: ShowError,
        ) = "Show error for placementId $placementId: $showError"

        /**
         * Picks the log level from the error: ShowError.Loading is logged at info, while
         * ShowError.NotRequested and every other error are logged at warning. For example, a
         * Loading error produces an info entry, and any other error produces a warning entry with
         * the same wording.
         */
        private fun dispatchShowError(
            placementId: String,
            showError: ShowError,
        ) {
            when (showError) {
                ShowError.NotRequested ->
                    XMediatorLogger.warning(Category.AppOpenAds) { logShowErrorForPlacement(placementId, showError) }

                ShowError.Loading ->
                    XMediatorLogger.info(Category.AppOpenAds) { logShowErrorForPlacementInfo(placementId, showError) }

                else ->
                    XMediatorLogger.warning(Category.AppOpenAds) { logShowErrorForPlacementWarn(placementId, showError) }
            }
        }
    }
}
