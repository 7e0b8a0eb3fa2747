/*
 * Builds an optional cache report with two sections. The ad section comes from the summaries that
 * AdCacheService.getAll returns, and the instance section from the instances held in
 * InstanceCache. Each section is built only when its CacheReportConfig is present, and the
 * instance section also needs a non-null cache. Both go through one generic pipeline that groups
 * by placement name, caps each group, filters by name and phase, maps to CacheInstanceEntry and
 * applies a total cap. No report is produced when the toggle is off or both configs are null.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheInstanceEntry
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReport
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReportConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.FilteredInstances
import com.drabenex.xmediator.core.domain.cache.CacheInfo
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.cacheReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInstance
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CacheStatusReporter(
    private val adConfiguration: CacheReportConfig?,
    private val instanceConfiguration: CacheReportConfig?,
    private val cacheInstanceProvider: AdCacheService,
    private val instanceCache: InstanceCache?,
) : AdRepository2 {

    override fun createReport(phase: String): CacheReport? {
        if (!XMediatorToggles.sendCacheReport) {
            return null
        }

        if (adConfiguration == null && instanceConfiguration == null) {
            return null
        }

        XMediatorLogger.info(Category.cacheReport) { createdWithConfigMessage() }

        // A section stays null when its config is null, and the instance section is also null when
        // instanceCache is null, so a report can hold one section or both.
        val result = CacheReport(
            adResult = adConfiguration?.let { buildWaterfallResult(cacheInstanceProvider.getAll(), it, phase) },
            instanceResult = instanceConfiguration?.let { instanceCache?.let{ buildCacheResult(it, instanceConfiguration, phase)} },
        )
        XMediatorLogger.info(Category.cacheReport) { createdStatusMessage(result) }
        return result
    }

    private fun createdWithConfigMessage() =
        "Created with ad Config: $adConfiguration & instance Config: $instanceConfiguration"

    companion object {

        private fun createdStatusMessage(result: CacheReport) = "Created status: $result"

        private fun buildCacheResult(
            instanceCache: InstanceCache,
            instanceConfiguration: CacheReportConfig,
            phase: String
        ): FilteredInstances {
            return filterAndMapInstances(
                instanceCache.getCachedInstances(),
                instanceConfiguration, ::getCachedPlacementId,
                ::toCacheInstanceEntry,
                phase,
            )
        }

        private fun buildWaterfallResult(
            cacheInstancesSummary: List<WaterfallInstance.Summary>,
            adConfiguration: CacheReportConfig,
            phase: String
        ): FilteredInstances {
            return filterAndMapInstances(
                cacheInstancesSummary,
                adConfiguration, ::getWaterfallPlacementId,
                ::toWaterfallInstanceEntry,
                phase,
            )
        }

        /**
         * Worked example: names [a, a, a, b] with perEntryLimit 2, names [b], empty phases and a
         * null totalLimit give groups a:[a1, a2, a3] and b:[b1]. The per-name cap leaves [a1, a2,
         * b1], the name filter leaves [b1], and originalSize is 4.
         */
        private fun <T : Any> filterAndMapInstances(
            instances: List<T>,
            configuration: CacheReportConfig,
            nameSelector: (T) -> String,
            mapper: (T) -> CacheInstanceEntry,
            phase: String,
        ): FilteredInstances {
            // groupBy keeps keys in first-appearance order and keeps input order within each
            // group, so the per-name cap keeps the earliest instances of each name.
            val instancesByName = instances.groupBy(nameSelector)

            // A null perEntryLimit means no per-name cap, because it takes the whole group.
            val perEntryFiltered = instancesByName.flatMap { (_, cacheInstances) ->
                cacheInstances.take(configuration.perEntryLimit ?: cacheInstances.size)
            }

            val filteredNames = perEntryFiltered.filter {
                // A null or empty names list lets every placement pass.
                val placementPassesFilter = configuration.names.isNullOrEmpty()
                        || configuration.names.contains(nameSelector(it))

                // The phase test does not depend on the element, so it either keeps every instance
                // or drops them all; an empty phases list keeps them.
                val phasePassesFilter = configuration.phases.isEmpty()
                        || configuration.phases.contains(phase)

                placementPassesFilter && phasePassesFilter
            }

            // originalSize counts the input before any cap or filter, and totalLimit is applied
            // last, after mapping; a null totalLimit means no overall cap.
            return FilteredInstances(
                originalSize = instances.size,
                instances = filteredNames.map(mapper)
                    .take(configuration.totalLimit ?: filteredNames.size)
            )
        }

        /**
         * For instance-cache entries the partner stands in as the placement name, both for
         * grouping and for name filtering.
         */
        private fun getCachedPlacementId(cacheInstance: CacheInfo) = cacheInstance.partner
        private fun toCacheInstanceEntry(cacheInstance: CacheInfo) = with(cacheInstance) {
            CacheInstanceEntry(
                id = id,
                placementId = partner,
                ecpm = ecpm,
                priority = priority,
            )
        }

        /**
         * For waterfall summaries the name from the success result's information is used as the
         * placement name, matching the placementId that the mapper below writes.
         */
        private fun getWaterfallPlacementId(cacheInstanceSummary: WaterfallInstance.Summary) =
            cacheInstanceSummary.successResult!!.information.name

        private fun toWaterfallInstanceEntry(cacheInstanceSummary: WaterfallInstance.Summary) =
            with(cacheInstanceSummary.successResult!!.information) {
                CacheInstanceEntry(
                    id = id,
                    placementId = name,
                    ecpm = ecpm,
                    priority = priority,
                )
            }
    }
}
