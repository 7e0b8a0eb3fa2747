/*
 * Holds one error or process-exit event: id, type and timestamp, plus optional details such as
 * message, stacktrace, toggles and A/B tests.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

import com.drabenex.xmediator.core.domain.initialization.entities.AbTest

data class ErrorReport(
    val id: String,
    val type: String,
    val timestamp: Long,
    val component: String?,
    val message: String?,
    val threadCount: Int?,
    val stacktrace: String?,
    val toggles: Set<String>?,
    val abTests: List<AbTest>?
)
