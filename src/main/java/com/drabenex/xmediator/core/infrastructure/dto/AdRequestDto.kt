package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.infrastructure.dto.notification.NotificationDto
import com.google.gson.annotations.SerializedName

/** Body of a main-phase waterfall request; sessionId and placementId also go out as headers. */
internal class AdRequestDto(
    @SerializedName("lifecycle_id") private val lifecycleId: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("ad_type") private val adType: String,
    @SerializedName("app") private val appDetails: AppDto,
    @SerializedName("sdk") private val sdkInfo: SdkInfoDto,
    @SerializedName("bid_results") private val bidResults: List<PrebidResultDto2>,
    @SerializedName("app_status") private val appStatus: AppStatusDto,
    @SerializedName("banner_size") private val bannerSize: PlacementSizeDto?,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("custom_properties") private val customProperties: Map<String, Any>,
    @SerializedName("consent") private val consent: ConsentDto,
    @SerializedName("ad_opportunity") private val globalStats: AdOpportunityRecordDto,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("lts") private val sessionStats: SessionStatsDto,
    @SerializedName("sns") private val sessionScope: NotificationDto,
    @SerializedName("cache_state") private val privacy: PrivacyDto?,
    @SerializedName("tfs") private val behavioralStats: List<BehavioralStatsDto>?,
    @SerializedName("debugging") private val debugging: DebuggingDto?,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("stats") private val stats: Map<String, Any>?,
)
