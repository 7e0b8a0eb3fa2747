/*
 * Defines the two shapes of mediation event sent as JSON: a waterfall outcome for one placement
 * lifecycle, and an ad-opportunity check. Only the subclasses can be instantiated, and each
 * property is serialized under the snake_case or short key declared on it.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal sealed class MediationEventDto {

    /**
     * The waterfall list, position, winning instance, discarded cached instances, waterfall info,
     * show details and swapped flag may be null. The extra instances, the three maps and the
     * lifecycle scope are always present, though the lists and maps may be empty.
     */
    data class Waterfall(
        @SerializedName("placement_id") val placementId: String,
        @SerializedName("lifecycle_id") val lifecycleId: String,
        @SerializedName("waterfall_id") val waterfallId: String,
        @SerializedName("waterfall_result") val waterfall: List<AdResultDto>?,
        @SerializedName("waterfall_position") val waterfallPosition: Int?,
        @SerializedName("winning_instance") val winningInstance: AdResultDto?,
        @SerializedName("instance_result_type") val waterfallResultType: String,
        @SerializedName("extra_instances") val extraInstances: List<AdResultDto>,
        @SerializedName("extra_instances_type") val extraInstanceType: String,
        @SerializedName("discarded_bid_instances") val discardedCachedInstances: List<CachedInstanceDto>?,
        @SerializedName("waterfall_info") val waterfallInfoDto: WaterfallInfoDto?,
        @SerializedName("custom_event_properties") val customEventProperties: Map<String, Any>,
        @SerializedName("type") val type: String,
        @SerializedName("stats") val stats: Map<String, Any>,
        @SerializedName("notify_params") val notifyParams: Map<String, Any>,
        @SerializedName("show_details") val showDetails: ShowErrorDto?,
        @SerializedName("lcs") val lifecycleScope: AdOpportunityRecordDto,
        @SerializedName("swapped") val swapped: Boolean?,
    ) : MediationEventDto()

    /**
     * Readiness and capping state of an ad type, optionally tied to an ad space. Both sets
     * serialize as JSON arrays, with the active rule ids under "capping_rules".
     */
    data class AdOpportunity(
        @SerializedName("type") val type: String,
        @SerializedName("ad_space") val adSpace: String?,
        @SerializedName("is_ready") val isReady: Boolean,
        @SerializedName("is_capped") val isCapped: Boolean,
        @SerializedName("ready_placements") val placementsReady: Set<String>,
        @SerializedName("capping_rules") val activeRuleIds: Set<String>,
    ) : MediationEventDto()
}
