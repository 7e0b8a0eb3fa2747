package com.drabenex.xmediator.core.api.entities

/**
 * Privacy settings the app passes to the SDK; null means not set, and the networks' defaults apply.
 */
data class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val isCMPAutomationEnabled: Boolean = false,
    val cmpDebugSettings: CMPDebugSettings? = null,
)

/** Debug options for the consent form, such as a simulated geography. */
data class CMPDebugSettings(val cmpDebugGeography: CMPDebugGeography? = null)
