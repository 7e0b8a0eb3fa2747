/*
 * Deserializes a bid partner entry with its id, name and free-form parameter map, and copies these
 * one-to-one into the domain BidPartner.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

internal data class BidPartnerDto(

    @SerializedName("id") private var id: String,

    @SerializedName("name") private var name: String,

    @SerializedName("params") private var params: Map<String, Any>,
) {

    fun toDomain(): BidPartner {
        return BidPartner(
            id = id,
            name = name,
            params = params
        )
    }
}
