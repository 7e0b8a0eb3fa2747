/*
 * Copies a CacheReport into Gson-serialized classes. fromDomain maps each of the two
 * filtered-instance results through toDto, which keeps the original size and rebuilds every
 * instance as an InstanceDto with the same id, placement, eCPM and priority.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReport
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.FilteredInstances
import com.google.gson.annotations.SerializedName

/** State of the ad cache and of the instance cache sent with a waterfall request. */
internal class PrivacyDto(
    @SerializedName("ad_result") private val adResult: FilteredInstancesDto?,
    @SerializedName("instance_result") private val instanceResult: FilteredInstancesDto?,
) {
    class FilteredInstancesDto(
        @SerializedName("original_size") private val originalSize: Int,
        @SerializedName("instances") private val instances: List<InstanceDto>,
    )

    class InstanceDto(
        @SerializedName("id") private val id: String,
        @SerializedName("placement_id") private val placementId: String,
        @SerializedName("ecpm") private val ecpm: Float,
        @SerializedName("priority") private val priority: Int,
    )

    companion object {
        /**
         * A null report yields null. A null ad or instance result inside it stays null, so each
         * part can be absent on its own.
         */
        fun fromDomain(cacheReport: CacheReport?): PrivacyDto? =
            cacheReport?.let { PrivacyDto(it.adResult?.toDto(), it.instanceResult?.toDto()) }

        /**
         * The map keeps the list's order and length. originalSize is copied as given and is not
         * recomputed from the mapped list.
         */
        private fun FilteredInstances.toDto() = FilteredInstancesDto(
            originalSize,
            instances.map { InstanceDto(it.id, it.placementId, it.ecpm, it.priority) }
        )
    }
}
