package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.LifetimeStatsReport

/** Lifetime stats as sent under "lts": times in whole seconds, first eCPMs keyed by ad type name. */
internal fun LifetimeStatsReport.toSnapshotDto() = SessionStatsDto(
    timeSinceFirstActivity.inWholeSeconds,
    timeSinceLastActivity.inWholeSeconds,
    sessionCount,
    firstEcpms?.let { ecpms -> LinkedHashMap(ecpms.mapKeys { it.key.value }) }
)
