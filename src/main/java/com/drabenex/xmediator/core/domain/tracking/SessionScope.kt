/*
 * Holds the ad repository report that SessionScopeFactory builds for a session.
 */
package com.drabenex.xmediator.core.domain.tracking

data class SessionScope(
    val adRepositoryReport: AdRepositoryReport,
)
