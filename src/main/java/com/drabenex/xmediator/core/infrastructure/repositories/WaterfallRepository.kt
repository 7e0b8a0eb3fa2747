package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallCallback
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallInfoCallback
import com.drabenex.xmediator.core.domain.waterfall.WaterfallAdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallSessionData
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.AdOpportunityRecordDto
import com.drabenex.xmediator.core.infrastructure.dto.BehavioralStatsMapper
import com.drabenex.xmediator.core.infrastructure.dto.CachedInstanceDto
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.PhaseDto
import com.drabenex.xmediator.core.infrastructure.dto.PrivacyDto
import com.drabenex.xmediator.core.infrastructure.dto.SessionStatsDto
import com.drabenex.xmediator.core.infrastructure.dto.TemporaryConstantsDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto2
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import com.drabenex.xmediator.core.infrastructure.dto.notification.NotificationDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppDto
import com.drabenex.xmediator.core.infrastructure.dto.toDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfo
import com.drabenex.xmediator.core.utils.handleRequest
import retrofit2.Response

internal class WaterfallRepository(
        private val api: WaterfallApi,
        private val waterfallMapper: WaterfallResponseMapper
) : WaterfallAdLifecycle {

    override fun fetchWaterfall(request: WaterfallSessionData, callback: WaterfallCallback) =
            handleRequest({
                // Taken before the request is built so the response mapper gets the same lifecycle
                // the request describes.
                val adLifecycle = request.adLifecycle

                val requestDto = WaterfallRequestDto(
                        sessionId = request.sessionId,
                        app = request.appDetails.toAppDto(),
                        sdk = request.appDetails.toSdkInfo(),
                        placementId = request.placementId.value,
                        lifecycleId = request.lifecycleId.value,
                        waterfallId = request.loadResult.waterfallId.value,
                        isTest = request.test,
                        verbose = request.verbose,
                        instanceResults = request.loadResult.instances.filterIsInstance<InstanceOutcome.TimedOutcome>().map { it.toDto() },
                        selectedInstanceResult = request.loadResult.firstSuccess?.toDto(),
                        customProperties = request.customProperties.all,
                        userProperties = request.userProperties.let { userProperties ->
                            UserPropertiesDto2(
                                userId = userProperties.userId?.takeIf(String::isNotBlank),
                                timestampInstallDate = userProperties.installDate?.let { it.time / 1000L },
                                numberOfPurchases = userProperties.purchaseSummary?.numberOfPurchases,
                                amountSpent = userProperties.purchaseSummary?.totalAmountSpent,
                                currencyCode = userProperties.purchaseSummary?.currencyCode,
                                all = userProperties.customProperties.all
                            )
                        },
                        availableFeatures = request.type.value,
                        device = DeviceDto.fromDomain(request.device),
                        stats = request.stats,
                        notificationsParameters = request.loadResult.notifyParams ?: emptyMap(),
                        programmaticBids = TemporaryConstantsDto.EMPTY_LIST,
                        loadMode = TemporaryConstantsDto.FAST,
                        adFormatPublicApi = TemporaryConstantsDto.BASIC,
                        consent = ConsentDto.fromDomain(request.consent),
                        currentLifecycle = request.loadResult.adLifecycle.let { lifecycle ->
                            AdOpportunityRecordDto(
                                null,
                                null,
                                lifetimeMs = lifecycle.lifetimeOverride ?: (lifecycle.clock.now() - lifecycle.startedAt),
                                adOpportunityId = lifecycle.opportunityCount
                            )
                        },
                        globalStatsReport = request.globalStatsReport.lifetimeStatsReport.let { report ->
                            SessionStatsDto(
                                timeSinceFirstActivity = report.timeSinceFirstActivity.inWholeSeconds,
                                timeSinceLastActivity = report.timeSinceLastActivity.inWholeSeconds,
                                sessionCount = report.sessionCount,
                                firstEcpm = report.firstEcpms?.mapKeys { it.key.value }
                            )
                        },
                        phase = PhaseDto(phase = request.nextPhase.name),
                        cachedInstances = request.instanceCaches
                                ?.map { CachedInstanceDto(instanceId = it.instanceId, price = it.price, metadata = it.extras) },
                        inAppNotifications = NotificationDto.fromDomain(request.sessionScope),
                        cacheState = PrivacyDto.fromDomain(request.cachesState),
                        waterfallInfo = WaterfallInfoDto(request.waterfallInfo.cacheInfo),
                        timeSeriesMetrics = BehavioralStatsMapper.fromDomain(request.behavioralStatsReportTimeSeries),
                    )

                // Placement and lifecycle ids are read back from the DTO so the separate arguments
                // always match the body.
                val response = api.requestWaterfall(requestDto, requestDto.placementId, requestDto.lifecycleId)

                handleResponse(response) { body -> waterfallMapper.mapWaterfallResponse(body, adLifecycle) }
            }, callback)

    override fun fetchWaterfallInfo(request: WaterfallRequest, callback: WaterfallInfoCallback) =
            handleRequest(SendWaterfallRequest(this, request, null), callback)

    // Fails when the call was unsuccessful or came back without a body.
    private inline fun <T> handleResponse(response: Response<WaterfallResponse>, map: (WaterfallResponse) -> T): T {
        val body = response.body()
        // Checking body here lets map receive a non-null value and is never called on a failure.
        if (!response.isSuccessful || body == null) {
            error("${response.code()} - ${response.message()}")
        }
        return map(body)
    }

}
