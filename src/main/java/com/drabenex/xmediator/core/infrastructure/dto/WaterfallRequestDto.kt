package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.infrastructure.dto.notification.NotificationDto
import com.google.gson.annotations.SerializedName

/** Body of a waterfall request; placementId and lifecycleId also go out as headers. */
class WaterfallRequestDto internal constructor(
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkInfoDto,
    @SerializedName("placement_id") internal val placementId: String,
    @SerializedName("lifecycle_id") internal val lifecycleId: String,
    @SerializedName("waterfall_id") private val waterfallId: String,
    @SerializedName("test") private val isTest: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("instance_results") private val instanceResults: List<AdResultDto>,
    @SerializedName("selected_instance_result") private val selectedInstanceResult: AdResultDto?,
    @SerializedName("custom_properties") private val customProperties: Map<String, Any>,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("type") private val availableFeatures: String,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("stats") private val stats: Map<String, Any>?,
    @SerializedName("notify_params") private val notificationsParameters: Map<String, Any>,
    @SerializedName("programmatic_bids") private val programmaticBids: List<LegacyConfigEntryDto>,
    @SerializedName("load_mode") private val loadMode: String,
    @SerializedName("ad_format_public_api") private val adFormatPublicApi: String,
    @SerializedName("consent") private val consent: ConsentDto,
    @SerializedName("ad_opportunity") private val currentLifecycle: AdOpportunityRecordDto,
    @SerializedName("lts") private val globalStatsReport: SessionStatsDto,
    @SerializedName("phase") private val phase: PhaseDto,
    @SerializedName("cached_instances") private val cachedInstances: List<CachedInstanceDto>?,
    @SerializedName("sns") private val inAppNotifications: NotificationDto,
    @SerializedName("cache_state") private val cacheState: PrivacyDto?,
    @SerializedName("waterfall_info") private val waterfallInfo: WaterfallInfoDto,
    @SerializedName("tfs") private val timeSeriesMetrics: List<BehavioralStatsDto>?,
)
