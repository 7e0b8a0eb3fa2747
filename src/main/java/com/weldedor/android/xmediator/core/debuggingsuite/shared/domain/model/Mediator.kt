package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/** A mediation platform that A/B test groups can use. */
data class Mediator(
    val id: String,
    val name: String,
)
