/*
 * Keeps one NativeWrapper per placement id, created by the factory on the first load of that id
 * and stored in a concurrent map for later isReady and show calls. load builds and starts loading
 * a wrapper only when none exists yet. Later loads reuse the stored wrapper and, when the resend
 * toggle is on and the wrapper already holds a load result, send onLoaded to listeners again. show
 * hands the container, render configuration and optional ad space to the stored wrapper, or
 * reports ShowError.NotRequested through the event notifier when no load was ever made for that
 * placement. Listeners are registered with the notifier, not stored here.
 */
package com.weldedor.android.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.nativeads.NativeEventNotifier
import com.weldedor.android.xmediator.core.nativeads.NativeWrapper
import com.weldedor.android.xmediator.core.nativeads.NativeWrapperFactory
import java.util.concurrent.ConcurrentHashMap

class NativeAds(
    private val eventNotifier: NativeEventNotifier,
    private val wrapperFactory: NativeWrapperFactory
) {

    /**
     * Keyed by placement id. Entries are added only by load and never removed here, so a wrapper
     * lasts as long as this object.
     */
    private val wrappers = ConcurrentHashMap<String, NativeWrapper>()

    fun load(placementId: String) {
        XMediatorLogger.info(Category.NativeAds) { describeLoad(placementId) }

        var wrapper = wrappers[placementId]
        // Only the first load for a placement creates and loads a wrapper. A second load("p1")
        // leaves the existing wrapper as it is and does not start a new load.
        if (wrapper == null) {
            wrapper = wrapperFactory.create(placementId)
            wrappers[placementId] = wrapper
            wrapper.load()
        }

        // The resend also runs right after a wrapper is created if getLoadResult already returns a
        // value. A null result sends nothing.
        if (XMediatorToggles.isResendLoadCallbackEnabled) {
            wrapper.getLoadResult()?.let { loadResult ->
                XMediatorLogger.debug(Category.NativeAds) { describeResendLoad(placementId) }
                eventNotifier.onLoaded(placementId, loadResult)
            }
        }
    }

    fun isReady(placementId: String): Boolean {
        // A placement that was never loaded yields false and does not create a wrapper.
        val isReady = wrappers[placementId]?.let { it.isReady() } ?: false
        XMediatorLogger.info(Category.NativeAds) { describeIsReady(placementId, isReady) }
        return isReady
    }

    fun show(container: ViewGroup, placementId: String, configuration: NativeRenderConfiguration, adSpace: String? = null) {
        XMediatorLogger.info(Category.NativeAds) { describeShow(placementId) }
        val wrapper = wrappers[placementId]
        if (wrapper != null) {
            wrapper.show(container, configuration, adSpace)
        } else {
            // A show without an earlier load is reported to listeners through the notifier. No
            // exception is thrown and nothing is returned.
            XMediatorLogger.warning(Category.NativeAds) { describeShowNotRequested(placementId) }
            eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
        }
    }

    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.NativeAds) { describeAddListener() }
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.NativeAds) { describeRemoveListener() }
        eventNotifier.removeListener(listener)
    }

    /**
     * onLoaded and onClicked have empty default bodies, so an implementer has to override only
     * onImpression, onFailedToShow and onShowed.
     */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult) {}
        fun onImpression(placementId: String, impressionData: ImpressionData)
        fun onFailedToShow(placementId: String, showError: ShowError)
        fun onClicked(placementId: String) {}
        fun onShowed(placementId: String)
    }

    companion object {
        private fun describeLoad(placementId: String): String =
            """Called #load { placement_id: $placementId"""

        private fun describeResendLoad(placementId: String): String =
            """Resending load for placementId $placementId"""

        private fun describeIsReady(placementId: String, isReady: Boolean): String =
            """Called #isReady { placement_id: $placementId, is_ready: $isReady"""

        private fun describeShow(placementId: String): String =
            """Called #show { placement_id: $placementId"""

        private fun describeShowNotRequested(placementId: String): String =
            """Can't show with placement_id: $placementId that was not requested"""

        private fun describeAddListener(): String =
            """Called #addListener"""

        private fun describeRemoveListener(): String =
            """Called #removeListener"""
    }
}
