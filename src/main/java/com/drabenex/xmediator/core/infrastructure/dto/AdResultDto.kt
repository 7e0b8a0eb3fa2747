/*
 * Builds the per-instance result reported for a waterfall. AdResultMapper turns a timed success or
 * failure into AdResultDto with its latency cut to whole milliseconds, so 1.9 ms is sent as 1.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.google.gson.annotations.SerializedName

/** Outcome of one instance of a waterfall run as reported to the backend; latency in milliseconds. */
internal class AdResultDto(
    @SerializedName("instance_id") private val instanceId: String,
    @SerializedName("name") private val name: String,
    @SerializedName("result") private val result: String,
    @SerializedName("latency") private val latency: Long,
    @SerializedName("ecpm") private val ecpm: Float,
    @SerializedName("network") private val network: String?,
    @SerializedName("sub_network") private val subNetwork: String?,
    @SerializedName("creative_id") private val creativeId: String?,
    @SerializedName("error") private val error: String?,
)

internal object AdResultMapper {
    /**
     * A success sends its own eCPM, resolved network, sub network and creative id, with no error.
     * A failure falls back to the eCPM in its instance information, leaves the three network
     * fields null and sends only the error message.
     */
    fun toDto(outcome: InstanceOutcome.TimedOutcome): AdResultDto = when (outcome) {
        is InstanceOutcome.Success -> AdResultDto(
            outcome.information.id, outcome.information.name, "success", outcome.latency.inWholeMilliseconds,
            outcome.ecpm, outcome.resolvedNetwork(), outcome.subNetwork, outcome.creativeId, null
        )

        is InstanceOutcome.Failure -> AdResultDto(
            outcome.information.id, outcome.information.name, "failure", outcome.latency.inWholeMilliseconds,
            outcome.information.ecpm, null, null, null, outcome.error.message
        )
    }
}
