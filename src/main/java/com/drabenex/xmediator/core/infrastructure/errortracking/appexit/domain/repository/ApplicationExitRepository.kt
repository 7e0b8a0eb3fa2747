package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

interface ApplicationExitRepository {

    suspend fun save(event: ErrorReport)
    /**
     * Receives the whole current key set and all mapped events in one call, not one event at a
     * time.
     */
    suspend fun replace(currentKeys: Set<String>, mappedEvents: List<ErrorReport>)
}
