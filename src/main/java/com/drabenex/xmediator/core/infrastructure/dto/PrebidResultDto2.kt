package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.gson.annotations.SerializedName

/** One bid result sent with a waterfall request; a failed bid carries only the error code and no params. */
internal class PrebidResultDto2(
    @SerializedName("name") private val name: String,
    @SerializedName("instance_id") private val instanceId: String? = null,
    @SerializedName("type") private val type: String? = null,
    @SerializedName("price") private val price: Float? = null,
    params: Map<String, Any>,
    @SerializedName("elapsed") private val elapsed: Long?,
    @SerializedName("error_code") private val errorCode: String? = null,
) {
    /** The params that JSON carries; a client bid's ad object, kept for its instance, stays on the device. */
    @SerializedName("params") private val params = params.filterValues { it is String || it is Number || it is Boolean || it is Map<*, *> || it is Collection<*> }
}

/** The error's name, followed by the network's own code and name when the network reported them. */
internal fun AdapterLoadError.toErrorString(): String = when (this) {
    is AdapterLoadError.RequestFailed -> listOfNotNull(message, adapterCode, errorName).joinToString("_")
    else -> message
}
