/*
 * Main menu model of a forced test; resourceName holds a drawable resource id, not a name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

/** The forced A/B test shown on the main menu; each mediator is shown by its icon resource. */
data class ForcedABTestUI(
    val abTestId: Int,
    val group: String,
    val mediators: List<MediatorUI>,
) {
    data class MediatorUI(val resourceName: Int)
}
