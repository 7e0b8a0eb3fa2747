/*
 * Contract between an adapter and AdQuality for one ad: the network listener is wrapped so that
 * blocking can be seen and reported.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.entities

/**
 * Watches one ad: start takes the adapter's network listener and returns the listener the network
 * ad must report to (the same type); canShow is false once the ad was blocked; adToShow is a
 * replacement ad the monitor wants shown, null to show the loaded one.
 */
interface AdQualityAdMonitor {
    /**
     * Typed Any, so the caller must cast it to the network's own ad class before showing it.
     */
    val adToShow: Any?
    fun start(adListener: Any, monitorListener: AdQualityAdMonitorListener): Any
    fun canShow(): Boolean
}
