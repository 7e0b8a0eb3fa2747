package com.drabenex.xmediator.core.api.entities

/**
 * Options for SDK initialization. test serves test ads; verbose logs in detail.
 */
data class InitSettings(
    val clientVersion: String? = null,
    val test: Boolean = false,
    val verbose: Boolean = false,
    val userProperties: UserProperties? = null,
    val consentInformation: ConsentInformation? = null,
)
