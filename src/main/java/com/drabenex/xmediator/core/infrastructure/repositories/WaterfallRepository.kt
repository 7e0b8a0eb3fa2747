/*
 * Fetches a mediation waterfall from the backend and turns it into a domain Waterfall. The
 * session-data overload builds one WaterfallRequestDto from the session, user, device, consent and
 * stats data, sends it through WaterfallApi, and passes a usable response body to
 * WaterfallResponseMapper. Both overloads run their work inside handleRequest, then
 * toWaterfallResult wraps the HttpError side in WaterfallResult.RequestError. handleResponse
 * throws before mapping when the call failed or has no body.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.eitherNet
import com.drabenex.xmediator.core.domain.waterfall.WaterfallAdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallSessionData
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceOutcome
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.AdOpportunityRecordDto
import com.drabenex.xmediator.core.infrastructure.dto.AdResultMapper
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
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfo
import com.drabenex.xmediator.core.utils.handleRequest
import retrofit2.Response

internal class WaterfallRepository(
        internal val api: WaterfallApi,
        private val waterfallMapper: WaterfallResponseMapper
) : WaterfallAdLifecycle {

    override suspend fun getWaterfall(request: WaterfallSessionData): Either<WaterfallResult.RequestError, Waterfall> =
            handleRequest {
                // Captured here and handed to the mapper after the call; currentLifecycle below
                // reads a different object, request.loadResult.adLifecycle.
                val adLifecycle = request.adLifecycle

                val requestDto = WaterfallRequestDto(
                        sessionId = request.sessionId,
                        app = request.appDetails.toAppDto(),
                        sdk = request.appDetails.toSdkInfo(),
                        placementId = request.placementId,
                        lifecycleId = request.lifecycleId,
                        waterfallId = request.loadResult.waterfallId,
                        isTest = request.test,
                        verbose = request.verbose,
                        instanceResults = request.loadResult.instances.filterIsInstance<InstanceOutcome.TimedOutcome>().map(AdResultMapper::toDto),
                        selectedInstanceResult = request.loadResult.firstSuccess?.let(AdResultMapper::toDto),
                        customProperties = request.customProperties.all,
                        userProperties = request.userProperties.let { userProperties ->
                            UserPropertiesDto2(
                                userId = userProperties.userId?.takeIf(String::isNotBlank),
                                installDate = userProperties.installDate?.let { it.time / 1000L },
                                purchases = userProperties.purchaseSummary?.numberOfPurchases,
                                totalAmountSpent = userProperties.purchaseSummary?.totalAmountSpent,
                                currencyCode = userProperties.purchaseSummary?.currencyCode,
                                customProperties = userProperties.customProperties.all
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
                                lifecycle.loadTime ?: (lifecycle.timeProvider.now() - lifecycle.startTime),
                                lifecycle.attempt
                            )
                        },
                        globalStatsReport = request.globalStatsReport.lifetimeStatsReport.let { report ->
                            SessionStatsDto(
                                report.timeSinceFirstActivity.inWholeSeconds,
                                report.timeSinceLastActivity.inWholeSeconds,
                                report.sessionCount,
                                report.firstEcpms?.let { ecpms -> LinkedHashMap(ecpms.mapKeys { it.key.value }) }
                            )
                        },
                        phase = PhaseDto(phase = request.nextPhase.name),
                        cachedInstances = request.instanceCaches
                                ?.map { CachedInstanceDto(instanceId = it.id, price = it.lossEcpm, metadata = it.notifyParams) },
                        inAppNotifications = NotificationDto.fromDomain(request.sessionScope),
                        cacheState = PrivacyDto.fromDomain(request.cachesState),
                        waterfallInfo = WaterfallInfoDto(request.waterfallInfo.cacheInfo),
                        timeSeriesMetrics = BehavioralStatsMapper.fromDomain(request.behavioralStatsReportTimeSeries),
                    )

                // placementId and lifecycleId travel in the body and also as separate arguments to
                // requestWaterfall.
                val response = api.requestWaterfall(requestDto, requestDto.placementId, requestDto.lifecycleId)

                handleResponse(response) { body -> waterfallMapper.mapWaterfallResponse(body, adLifecycle) }
            }.toWaterfallResult()

    /**
     * The request is passed to sendWaterfallRequest unchanged, and only the error side is
     * converted afterwards.
     */
    override suspend fun getWaterfall(request: WaterfallRequest): Either<WaterfallResult.RequestError, Waterfall> =
            handleRequest { sendWaterfallRequest(request) }.toWaterfallResult()

    /**
     * A Waterfall passes through unchanged, and any HttpError becomes the payload of a
     * WaterfallResult.RequestError.
     */
    private fun Either<HttpError, Waterfall>.toWaterfallResult(): Either<WaterfallResult.RequestError, Waterfall> =
            eitherNet({ Either.Error(WaterfallResult.RequestError(it)) }, { Either.Success(it) })

    // Fails when the call was unsuccessful or came back without a body.
    private inline fun <T> handleResponse(response: Response<WaterfallResponse>, map: (WaterfallResponse) -> T): T {
        // The body is read before the status check, so a successful response with an empty body
        // also fails.
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            // error throws IllegalStateException with a message such as "404 - Not Found", and map
            // is never called.
            error("${response.code()} - ${response.message()}")
        }
        return map(body)
    }

}
