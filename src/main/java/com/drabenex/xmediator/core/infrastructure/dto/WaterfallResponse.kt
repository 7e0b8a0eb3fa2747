package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.google.gson.annotations.SerializedName

/** Body of a waterfall response; WaterfallResponseMapper turns it into a Waterfall. */
class WaterfallResponse internal constructor(
    @SerializedName("waterfall_id") internal val waterfallId: String,
    @SerializedName("entries") internal val entries: List<Entry>,
    @SerializedName("response_limit") internal val responseLimit: ResponseLimit?,
    @SerializedName("auto_refresh_time") internal val autoRefreshTime: Long?,
    @SerializedName("auto_refresh_interval") internal val autoRefreshInterval: Long?,
    @SerializedName("notify_params") internal val notifyParams: Map<String, Any>?,
    @SerializedName("next_phase") internal val nextPhase: PhaseDto?,
    @SerializedName("sbic") internal val serverBidsInstanceCaching: Boolean?,
    @SerializedName("cache_info") internal val cacheInfo: String?,
    @SerializedName("resolution_extra_time") internal val resolutionExtraTime: Long?,
) {
    /** Confidence settings: how many loaded instances (threshold) or how long (timeout, ms) are enough. */
    class ResponseLimit(
        @SerializedName("threshold") internal val threshold: Int?,
        @SerializedName("timeout") internal val timeout: Long?,
    )

    /** One waterfall instance, in the order it is to be tried. */
    class Entry(
        @SerializedName("id") private val id: String,
        @SerializedName("name") private val name: String,
        @SerializedName("classname") private val classname: String,
        @SerializedName("mediation") private val mediation: String?,
        @SerializedName("report_sub_network") private val reportSubNetwork: Boolean?,
        @SerializedName("ecpm") private val ecpm: Float,
        @SerializedName("priority") private val priority: Int?,
        @SerializedName("mode") private val mode: String?,
        @SerializedName("params") private val params: Map<String, Any>?,
        @SerializedName("notify_params") private val notifyParams: Map<String, Any>?,
        @SerializedName("enable_autorefresh") private val enableAutoRefresh: Boolean?,
        @SerializedName("viewability") private val viewability: BannerConfigDto?,
    ) {
        /** A missing mediation is the SDK's own (x3m); an unknown mode maps to null. */
        internal val instance: WaterfallAdapterConfiguration
            get() = WaterfallAdapterConfiguration(
                id = id,
                name = name,
                classname = classname,
                mediationKey = mediation?.let(::MediationKey) ?: MediationKey.X3M,
                reportSubNetwork = reportSubNetwork ?: false,
                ecpm = ecpm,
                priority = priority ?: 0,
                mode = AdapterMode.entries.firstOrNull { it.name.equals(mode, ignoreCase = true) },
                params = params.orEmpty(),
                notifyParams = notifyParams,
                enableAutoRefresh = enableAutoRefresh,
                viewabilityConfiguration = viewability?.toDomain(),
            )
    }
}
