/*
 * Callback interface for reacting to a single instance that changed after it loaded.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

/** Told when a loaded instance changes, e.g. when its adapter reports expiration. */
internal interface InstanceLoadListener {
    fun onInstanceUpdated(instance: WaterfallInstance)
}
