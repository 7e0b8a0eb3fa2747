/*
 * Bundles the current time, a session id and a rolling-window duration limit.
 */
package com.drabenex.xmediator.core.domain.capping.domain.entities

import java.util.Date
import kotlin.time.Duration

data class EvaluationContext(
    val now: Date,
    val sessionId: String,
    val rollingWindowLimit: Duration,
)
