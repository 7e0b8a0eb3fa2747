/*
 * Contract for one instance attempt: load reports its outcome through the listener instead of
 * returning it, and cancel stops it.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

/** One instance load of a waterfall run; its outcome goes to the listener. */
internal interface WaterfallLoadable {
    suspend fun load(instance: WaterfallInstanceResolutionInfo, listener: WaterfallResultListener)

    suspend fun cancel()
}
