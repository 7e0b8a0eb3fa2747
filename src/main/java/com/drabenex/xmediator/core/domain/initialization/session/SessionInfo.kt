/*
 * Immutable session record: an identifier, a start value, and active and total durations.
 */
package com.drabenex.xmediator.core.domain.initialization.session

data class SessionInfo(
    val id: String,
    val startDate: Long,
    val activeDuration: Long,
    val totalDuration: Long
)
