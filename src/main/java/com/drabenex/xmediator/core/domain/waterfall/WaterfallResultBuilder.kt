/*
 * Assembles an InternalLoadResult from a finished waterfall. It tags the result with a fresh UUID,
 * builds an extras map from the waterfall and the placement's CPM stats, and resolves autorefresh
 * and impression timeout into a ResultConfig. Everything else is copied straight through.
 * buildResult calls populateExtras and also reads getCpmHistory itself, so the stats repository is
 * queried twice per build, and XMediatorToggles decides whether extras are filled and whether
 * autorefresh can be enabled.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultConfig
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UuidProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class WaterfallResultBuilder(
    private val statsRepository: StatsRepository,
) {
    val uuidGenerator: UuidProvider = UuidGenerator()

    suspend fun populateExtras(
        waterfall: Waterfall,
        placementId: String,
        type: AdType,
    ): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        // When the extras toggle is off, nothing is added and an empty mutable map is returned.
        if (XMediatorToggles.isPopulateExtrasEnabled) {
            // A confidence timeout of Long.MAX_VALUE is written as -1L; any other value, such as
            // 3000, is copied unchanged.
            map["waterfall_confidence_timeout"] = waterfall.confidenceTimeout
                .let { if (it == Long.MAX_VALUE) -1L else it }

            // Stats keys are renamed to their bta_* extras names
            statsRepository.getCpmHistory(placementId)
                .mapKeys {
                    // Keys are matched by substring, and cpm_last is tested before
                    // impression_count, so "hist_cpm_last" becomes bta_hist_cpm. If two source
                    // keys map to the same name, the later one in iteration order overwrites the
                    // earlier.
                    when {
                        "cpm_last" in it.key -> if ("hist_" in it.key) {
                            "bta_hist_cpm"
                        } else {
                            "bta_cpm"
                        }

                        "impression_count" in it.key -> if ("hist_" in it.key) {
                            "bta_hist_count"
                        } else {
                            "bta_count"
                        }

                        else -> it.key
                    }
                }
                .let { map.putAll(it) }

            // Notify params go in last, so they overwrite any stats or timeout entry with the same
            // key; a null notifyParams adds nothing.
            map.putAll(waterfall.notifyParams ?: emptyMap())
        }
        return map
    }

    suspend fun buildResult(
        placementId: String,
        type: AdType,
        waterfall: Waterfall,
        customProperties: CustomProperties,
        instances: List<InstanceOutcome>,
        adapterConfiguration: WaterfallAdapterConfiguration?,
    ): InternalLoadResult {
        val uuid = uuidGenerator.generate()
        val waterfallId = waterfall.waterfallId
        val populatedExtras = populateExtras(waterfall, placementId, type)
        val cpmHistory = statsRepository.getCpmHistory(placementId)

        val resolvedAutoRefresh = when {
            !XMediatorToggles.isNetworkAutorefreshConfigurationEnabled -> {
                AutoRefresh.Disabled
            }

            else -> {
                // Only the first successful instance's adapter name is used; with no success it is
                // null and passed as null to the toggle check.
                val adapterName = instances
                    .filterIsInstance<InstanceOutcome.Success>()
                    .firstOrNull()
                    ?.information
                    ?.name

                when {
                    // A network whose SDK autorefresh is toggled on forces Enabled whatever its
                    // adapter configuration says.
                    XMediatorToggles.autorefreshNetworkSdkEnabled(adapterName) -> AutoRefresh.Enabled
                    // Otherwise autorefresh is Enabled only when the adapter configuration exists
                    // and its enableAutoRefresh is true; a null configuration or a null flag gives
                    // Disabled.
                    XMediatorToggles.isNetworkAutorefreshConfigurationEnabled &&
                            adapterConfiguration?.enableAutoRefresh == true -> AutoRefresh.Enabled

                    else -> AutoRefresh.Disabled
                }
            }
        }

        // The param goes through toString, so both a number and a numeric string work: "120" gives
        // 120, while a missing, null or non-numeric value such as "abc" falls back to 50.
        val resolvedImpressionTimeout =
            adapterConfiguration?.params?.get("impression_timeout")?.toString()?.toLongOrNull() ?: 50

        val resultConfig = ResultConfig(
            autoRefresh = resolvedAutoRefresh,
            autoRefreshTime = waterfall.autoRefresh,
            impressionTimeout = resolvedImpressionTimeout
        )

        // The stats field carries the raw CPM history and extras carries the renamed copy; swapped
        // is always null on a result built here.
        return InternalLoadResult(
            id = uuid,
            placementId = placementId,
            waterfallId = waterfallId,
            instances = instances,
            adLifecycle = waterfall.adLifecycle,
            extras = populatedExtras,
            stats = cpmHistory,
            customProperties = customProperties,
            notifyParams = waterfall.notifyParams,
            adConfiguration = resultConfig,
            viewabilityConfiguration = adapterConfiguration?.viewabilityConfiguration,
            adType = type,
            waterfallInfo = waterfall.waterfallInfo,
            swapped = null
        )
    }
}

internal typealias InternalLoadResultFactory = WaterfallResultBuilder
