/*
 * Types for banner impression tracking. A tracker is started with a callback and reports Success
 * or an Error event through it; it may be told of a network impression, and stopping it runs
 * notifyAndReset. Factories build one tracker per ad uuid, and small holders carry the load result
 * and obstruction details for logs.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.domain.tracking.AdLifecycleTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadedWaterfall
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope

/** Decides when a shown banner counts as an impression and reports it through the callback. */
internal interface ImpressionTracker {
    val isActive: Boolean
    fun startTracking(callback: (ImpressionEvent) -> Unit)
    /**
     * No-op by default, so trackers that ignore network-side impressions need not override it.
     */
    fun recordNetworkImpression() {}
    /**
     * The default stop delegates to notifyAndReset, which is itself a no-op by default, so an
     * implementation that overrides only notifyAndReset gets its stop behaviour as well.
     */
    fun stopTracking() = notifyAndReset()
    fun notifyAndReset() {}
}

internal enum class TrackingState { Created, Finished }

internal sealed class ImpressionEvent {
    object Success : ImpressionEvent()

    /**
     * Each error carries a fixed code from 1 to 3 and a message; the objects are singletons, so
     * they compare by identity.
     */
    sealed class Error(val code: Int, val message: String) : ImpressionEvent() {
        object Interrupted : Error(1, "Impression interrupted")
        object Unknown : Error(2, "Banner obstructed")
        object missingImpression : Error(3, "Missing network impression")
    }

    /**
     * Recorded is the same object as Success, so a when branch on Success also matches it.
     */
    companion object {
        /** A network-recorded impression is handled like a viewability success. */
        val Recorded = Success
    }
}

internal interface ImpressionDelegate {
    fun notifyImpression(data: ImpressionData)
}

internal typealias ImpressionNotifierListener = ImpressionDelegate

internal interface ImpressionNotifierProvider {
    fun createNotifier(uuid: String, loadResult: InternalLoadResult, adNotifier: AdLifecycleTracker): ImpressionNotifier
}

/**
 * Wraps an already finished result so that code expecting LoadedWaterfall can read it; it always
 * returns the same result.
 */
internal class WaterfallResultProvider(private val result: InternalLoadResult) : LoadedWaterfall {
    override fun getLoadResult(): InternalLoadResult = result
}

internal typealias StaticWaterfallResultProvider = WaterfallResultProvider

internal interface ImpressionTrackerFactory {
    /**
     * The return type is nullable, so callers must cope with getting no tracker.
     */
    fun createTracker(uuid: String): ImpressionTracker2?
}

internal class DefaultImpressionTrackerFactory : ImpressionTrackerFactory {
    override fun createTracker(uuid: String): ImpressionTracker2 {
        // Each tracker gets its own dispatchers and a fresh scope on the background dispatcher,
        // not tied to any caller's job, so its coroutines run until the tracker cancels them.
        val coroutineDispatchers = CoroutineDispatchers()
        return ImpressionTracker2(CoroutineScope(coroutineDispatchers.background), coroutineDispatchers, uuid)
    }
}

/** Describes the view found covering the banner, for logs. */
internal class ObstructingViewInfo {
    /**
     * All fields start null and are filled by whoever inspects the view; toString prints null for
     * any field left unset.
     */
    var className: String? = null
    var parentClassName: String? = null
    var contentDescription: String? = null

    override fun toString() =
        "ObstructingViewInfo(className=$className, parentClassName=$parentClassName, contentDescription=$contentDescription)"
}
