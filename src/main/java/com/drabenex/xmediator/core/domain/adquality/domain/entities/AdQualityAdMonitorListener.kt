/*
 * Callback a monitor uses to report a blocked ad with its info.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.entities

/** Told when AdQuality blocks a monitored ad. */
interface AdQualityAdMonitorListener {
    fun onAdBlocked(ad: AdQualityAdInfo)
}
