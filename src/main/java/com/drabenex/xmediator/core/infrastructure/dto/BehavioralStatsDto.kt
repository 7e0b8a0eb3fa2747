/*
 * Converts domain behavioral statistics into the per-time-frame records that batch requests send
 * under "tfs". The mapper flattens each frame's report counters, per-ad-type stats and purchase
 * records into nested DTOs with short JSON keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStats
import com.google.gson.annotations.SerializedName

internal class BehavioralStatsDto(
    @SerializedName("tf_id") val tfId: Long,
    @SerializedName("sc") val sessionCount: Int,
    @SerializedName("uat") val uniqueAdTypeCount: Int,
    @SerializedName("utt") val uniqueTotalCount: Int,
    @SerializedName("by_type") val adTypeStats: Map<String, AdTypeStatsDto>,
    @SerializedName("iap") val purchasesStats: List<PurchaseDto>
)

internal object BehavioralStatsMapper {
    /**
     * Returns null when data or statsByTimeFrame is null, and otherwise one DTO per time frame
     * keyed by its toLong() id. totalTime and activeTime are truncated to whole seconds, so 2500
     * ms gives 2, and unconfirmed purchase counts of zero or less are sent as null.
     */
    fun fromDomain(data: BehavioralStats?): List<BehavioralStatsDto>? {
        return data?.statsByTimeFrame?.map { entry ->
            entry.value.report.let { report ->
                BehavioralStatsDto(
                    tfId = entry.key.toLong(),
                    sessionCount = report.sessionCount,
                    // times are reported in milliseconds and sent in seconds
                    uniqueAdTypeCount = (report.totalTime / 1000).toInt(),
                    uniqueTotalCount = (report.activeTime / 1000).toInt(),
                    adTypeStats = report.adTypeStats.mapKeys {
                        // Each ad type key is replaced by its value, and if two keys share a
                        // value, the later entry wins.
                        it.key.value
                    }
                        .mapValues {
                            AdTypeStatsDto(
                                totalCount = it.value.impressions,
                                totalRevenueUsd = it.value.sumEcpm,
                                closedCount = it.value.closes,
                                totalDurationMs = it.value.sumOpenDuration
                            )
                        },
                    purchasesStats = entry.value.purchases.records.map { record ->
                        PurchaseDto(
                            record.sku,
                            record.purchaseCount,
                            record.priceUsd,
                            record.unconfirmedCount.takeIf { it > 0 }
                        )
                    }
                )
            }
        }
    }
}
