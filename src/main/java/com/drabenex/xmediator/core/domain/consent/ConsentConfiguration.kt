package com.drabenex.xmediator.core.domain.consent

/** The consent handed to bidders: the app's consent and the economic area the init configuration named. */
data class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
)
