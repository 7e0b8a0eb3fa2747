/*
 * Adapts StatsRepository to AppStatusProvider, returning the repository's app status unchanged on
 * every call with no caching in between.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusStats

/** App install and launch status, as counted by the local stats. */
class DefaultStatsInfoProvider(private val statsRepository: StatsRepository) : AppStatusProvider {
    override fun get(): AppStatusStats = statsRepository.getAppStatus()
}
