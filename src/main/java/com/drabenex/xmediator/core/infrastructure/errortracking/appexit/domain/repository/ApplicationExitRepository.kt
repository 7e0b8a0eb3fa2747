package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

interface ApplicationExitRepository {

    suspend fun save(event: ErrorReport)
    /**
     * Returns the exits with the given reasons not reported yet, leaving out those that duplicate
     * one of the given reports.
     */
    suspend fun replace(reasons: Set<Int>, exits: List<ErrorReport>): List<ErrorReport>
}
