/*
 * Assembles the init request body from one InitData snapshot. dto converts each part with its
 * matching mapper, so the body reflects the domain values at the moment it is called, and both app
 * and sdk come from appDetails.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.google.gson.annotations.SerializedName

/** Body of the init request. */
class InitRequestDto internal constructor(
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkInfoDto,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("app_status") private val appStatus: AppStatusDto,
    @SerializedName("consent") private val consent: ConsentDto,
    @SerializedName("lts") private val lts: SessionStatsDto,
    @SerializedName("tfs") private val timeSeriesMetrics: List<BehavioralStatsDto>?,
    @SerializedName("debugging") private val debugging: DebuggingDto?,
) {
    internal companion object {
        /**
         * The sandbox flag goes out as test and the debuggable flag as verbose. Lifetime stats are
         * sent as a snapshot under lts, and the debugging block appears only when data.abTests is
         * non-null.
         */
        fun dto(data: InitData) = InitRequestDto(
            sessionId = data.sessionId,
            app = data.appDetails.toAppDto(),
            sdk = data.appDetails.toSdkInfo(),
            test = data.isSandbox,
            verbose = data.isDebuggable,
            userProperties = UserPropertiesDto.fromDomain(data.userProperties),
            device = DeviceDto.fromDomain(data.device),
            appStatus = AppStatusDto.fromDomain(data.appStatus),
            consent = ConsentDto.fromDomain(data.consent),
            lts = data.stats.lifetimeStatsReport.toSnapshotDto(),
            timeSeriesMetrics = BehavioralStatsMapper.fromDomain(data.behavioral),
            debugging = data.abTests?.let(DebuggingDto::fromDomain),
        )
    }
}
