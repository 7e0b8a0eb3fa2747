/*
 * Pass-through monitor that changes nothing in the load or show path.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.entities

/** Monitor used without AdQuality: the adapter's listener is used as is and nothing is blocked. */
class NoOpAdQualityAdMonitor : AdQualityAdMonitor {
    /**
     * Always null, so the loaded ad is the one shown.
     */
    override val adToShow: Any? get() = null

    /**
     * monitorListener is ignored, so onAdBlocked is never called.
     */
    override fun start(adListener: Any, monitorListener: AdQualityAdMonitorListener): Any = adListener

    override fun canShow(): Boolean = true
}
