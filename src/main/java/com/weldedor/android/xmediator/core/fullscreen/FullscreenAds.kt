/*
 * Keeps one AutoLoadingFullscreen per placement id in a concurrent map. The first load call for a
 * placement creates and loads it, and afterwards the ad reloads itself. Showing picks the
 * highest-eCPM candidate, either across all placements or for one placement. It returns an Either:
 * NotRequested when nothing was requested, and Loading when ads exist but none qualifies. Toggles
 * change the rules: the workaround toggle makes per-placement calls act on any placement, manual
 * reloading permits repeat loads, and simplifiedNoReadyCheckOnShow relaxes readiness checks.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.capping.domain.engine.CappingEngine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

internal class FullscreenAds<T>(
    private val autoLoadingAdFactory: AutoLoadingAdFactory<T>,
    private val cappingEngine: CappingEngine
) {
    private val fullscreens = ConcurrentHashMap<String, AutoLoadingFullscreen<T>>()

    /**
     * Capped when the engine reports at least one blocking rule for this ad type and ad space.
     */
    fun isCapped(adType: AdType, adSpace: String) =
        cappingEngine.evaluate(adType, adSpace).blockedBy.isNotEmpty()

    fun isReady(): Boolean {
        if (fullscreens.isEmpty()) {
            return false
        }
        return fullscreens.any { it.value.isReady() }
    }

    fun isReady(placementId: String): Boolean {
        // With the workaround on, the placement id is ignored and any ready placement counts.
        if (XMediatorToggles.isSimplifiedAdRepoWorkaroundEnabled) {
            XMediatorLogger.debug(Category("SI-DEBUG")) { forcedIsReadyMessage(placementId) }
            return isReady()
        } else {
            return fullscreens[placementId]?.isReady() ?: false
        }
    }

    /**
     * Returns false only for an existing placement while manual reloading is off; otherwise it
     * starts a load and returns true.
     */
    fun load(placementId: String): Boolean {
        if (fullscreens.containsKey(placementId)) {
            if (!XMediatorToggles.isFullscreenAdsManualReloadingEnabled) {
                return false
            }
            fullscreens[placementId]?.load()
            return true
        }
        // The first call for a placement creates and loads its ad before storing it in the map.
        autoLoadingAdFactory.create(placementId).also {
            it.load()
            fullscreens[placementId] = it
        }
        return true
    }

    fun loadedAd(placementId: String): AutoLoadingFullscreen<T>? {
        // Null both for an unknown placement and for one that is not ready.
        return fullscreens[placementId]?.takeIf { it.isReady() }
    }

    /**
     * Select and shows the loaded ad with the highest eCPM and
     * show it.
     */
    fun show(activity: Activity, adSpace: String? = null): Either<ShowError, Unit> {
        if (fullscreens.isEmpty()) {
            return ShowError.NotRequested.error()
        }

        // With the toggle on, the candidates are placements that have completed a load; if none
        // has, every placement is a candidate. For example, if A loaded at 2.0 and B never loaded,
        // only A is a candidate; if neither loaded, both have ecpm 0 and one of them is shown.
        val fullscreensCompat = if (XMediatorToggles.simplifiedNoReadyCheckOnShow) {
            fullscreens.values.filter { it.loadResult != null }.takeIf(List<AutoLoadingFullscreen<T>>::isNotEmpty)
                ?: fullscreens.values.toList()
        } else {
            fullscreens.values.filter { it.isReady() }
        }

        // Success means the show call was passed to the chosen ad; an empty candidate list falls
        // through to Loading.
        fullscreensCompat.maxByOrNull { it.ecpm }?.run {
            show(activity, adSpace)
            return Unit.success()
        }

        return ShowError.Loading.error()
    }


    /**
     * Show the loaded ad for the given placementId
     */
    fun show(placementId: String, activity: Activity, adSpace: String? = null): Either<ShowError, Unit> {
        // With the workaround on, the placement id is ignored and the best ad across all
        // placements is shown.
        if (XMediatorToggles.isSimplifiedAdRepoWorkaroundEnabled) {
            XMediatorLogger.debug(Category("SI-DEBUG")) { forcedShowMessage(placementId) }
            return show(activity, adSpace)
        } else {
            // A known placement that passes the readiness check is shown; the check is skipped
            // when simplifiedNoReadyCheckOnShow is on. A known placement that fails the check
            // gives Loading, and an unknown placement gives NotRequested.
            return fullscreens[placementId]
                ?.takeIf { XMediatorToggles.simplifiedNoReadyCheckOnShow || it.isReady() }
                ?.apply { show(activity, adSpace) }
                ?.let { Unit.success() }
                ?: if (fullscreens[placementId] != null) ShowError.Loading.error() else ShowError.NotRequested.error()
        }
    }

    private fun forcedIsReadyMessage(placementId: String) = "Forcing isReady any for placementId $placementId"
    private fun forcedShowMessage(placementId: String) = "Forcing show any for placementId $placementId"

}
