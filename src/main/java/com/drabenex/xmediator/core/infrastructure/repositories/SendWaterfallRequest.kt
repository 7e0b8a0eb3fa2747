/*
 * Builds the waterfall request body from a domain WaterfallRequest, posts it through the
 * repository's api, and maps a successful response into a Waterfall. Each section of the request
 * is first converted to its DTO: bid results, app status, user properties, consent, stats, device
 * and debugging. All of them are then assembled into one AdRequestDto. Server and client bid
 * results are merged into one list, with server results first. A failed response or an empty body
 * throws IllegalStateException carrying the status code and message.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.dto.AdOpportunityRecordDto
import com.drabenex.xmediator.core.infrastructure.dto.AdRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDto
import com.drabenex.xmediator.core.infrastructure.dto.BehavioralStatsMapper
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.infrastructure.dto.DebuggingDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.PlacementSizeDto
import com.drabenex.xmediator.core.infrastructure.dto.PrebidResultDto2
import com.drabenex.xmediator.core.infrastructure.dto.PrivacyDto
import com.drabenex.xmediator.core.infrastructure.dto.SessionStatsDto
import com.drabenex.xmediator.core.infrastructure.dto.TargetAbDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto2
import com.drabenex.xmediator.core.infrastructure.dto.notification.NotificationDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppDto
import com.drabenex.xmediator.core.infrastructure.dto.toErrorString
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfo
import java.util.Locale

internal suspend fun WaterfallRepository.sendWaterfallRequest(waterfallRequest: WaterfallRequest): Waterfall {
    val adLifecycle = waterfallRequest.adLifecycle
    val appDto = waterfallRequest.appDetails.toAppDto()
    val sdkInfo = waterfallRequest.appDetails.toSdkInfo()
    // Server bid results carry only the instance name. A success keeps its params and elapsed
    // whole milliseconds, while an error sends empty params, a null elapsed and the error string.
    val bidAdapters = waterfallRequest.bidResults.serverResults.map {
        val instanceName = it.instance.name
        when (val result = it.result) {
            is Either.Success -> PrebidResultDto2(
                name = instanceName, params = result.value.params, elapsed = it.elapsed.inWholeMilliseconds
            )

            is Either.Error -> PrebidResultDto2(
                name = instanceName, params = emptyMap(), elapsed = null, errorCode = result.error.toErrorString()
            )
        }
    }
    // Unlike server results, client results also carry the instance id, the bid type and, on
    // success, a price. Elapsed time is kept even when the bid failed.
    val slotAdapters = waterfallRequest.bidResults.clientResults.map {
        val name = it.info.name
        val instanceId = it.info.instance.instanceId
        // Lowercasing with Locale.US keeps the output independent of the device locale. A missing
        // bid type is sent as a null type.
        val bidType = it.info.instance.bidType?.name?.lowercase(Locale.US)
        when (val result = it.result) {
            is Either.Success -> PrebidResultDto2(
                name = name,
                instanceId = instanceId,
                type = bidType,
                price = result.value.price,
                params = result.value.params,
                elapsed = it.elapsed.inWholeMilliseconds
            )

            is Either.Error -> PrebidResultDto2(
                name = name,
                instanceId = instanceId,
                type = bidType,
                params = emptyMap(),
                elapsed = it.elapsed.inWholeMilliseconds,
                errorCode = result.error.toErrorString()
            )
        }
    }
    val appStatus = waterfallRequest.appStatus.let {
        AppStatusDto(
            status = it.status, version = it.version, launches = it.launches, installTime = it.installTime, debug = it.debug
        )
    }
    // Null when the request has no banner size, so non-banner requests send no size.
    val bannerSize = waterfallRequest.bannerSize?.let { PlacementSizeDto(it.width, it.height) }
    val userData = waterfallRequest.userProperties.let {
        UserPropertiesDto2(
            userId = it.userId?.ifBlank { null },
            installDate = it.installDate?.time?.div(1000),
            purchases = it.purchaseSummary?.numberOfPurchases,
            totalAmountSpent = it.purchaseSummary?.totalAmountSpent,
            currencyCode = it.purchaseSummary?.currencyCode,
            customProperties = it.customProperties.all
        )
    }
    val consent = ConsentDto.fromDomain(waterfallRequest.consent)
    // An explicit load time wins. Otherwise this is the time elapsed since the lifecycle started,
    // read from the lifecycle's own clock.
    val globalStatsDto = adLifecycle.loadTime ?: (adLifecycle.timeProvider.now() - adLifecycle.startTime)
    // Durations are truncated to whole seconds, so 90.9 s becomes 90. mapKeys turns ecpm keys into
    // their value strings, and if two keys share a value only the last one survives.
    val sessionStatsDto = waterfallRequest.globalStatsReport.lifetimeStatsReport.let {
        SessionStatsDto(
            it.timeSinceFirstActivity.inWholeSeconds,
            it.timeSinceLastActivity.inWholeSeconds,
            it.sessionCount,
            it.firstEcpms?.let { ecpms -> LinkedHashMap(ecpms.mapKeys { it.key.value }) }
        )
    }
    val notificationDto = NotificationDto.fromDomain(waterfallRequest.sessionScope)
    val privacyDto = PrivacyDto.fromDomain(waterfallRequest.cachesState)
    val behavioralStats = BehavioralStatsMapper.fromDomain(waterfallRequest.behavioralStatsReportTimeSeries)
    // The first two fields are left null. The load time or elapsed time computed above goes
    // alongside the lifecycle's attempt count.
    val adOpportunityRecord = AdOpportunityRecordDto(null, null, globalStatsDto, adLifecycle.attempt)
    val debugging = waterfallRequest.debugging?.let { dto ->
        DebuggingDto(dto.targetedABs.map { TargetAbDto(it.id, it.group) }, dto.excludeEps)
    }
    val deviceInfo = DeviceDto.fromDomain(waterfallRequest.device)

    val adRequest = AdRequestDto(
        lifecycleId = waterfallRequest.lifecycleId,
        sessionId = waterfallRequest.sessionId,
        placementId = waterfallRequest.placementId,
        adType = waterfallRequest.type.value,
        appDetails = appDto,
        sdkInfo = sdkInfo,
        bidResults = bidAdapters + slotAdapters,
        appStatus = appStatus,
        bannerSize = bannerSize,
        userProperties = userData,
        customProperties = waterfallRequest.customProperties.all,
        consent = consent,
        globalStats = adOpportunityRecord,
        device = deviceInfo,
        sessionStats = sessionStatsDto,
        sessionScope = notificationDto,
        privacy = privacyDto,
        behavioralStats = behavioralStats,
        debugging = debugging,
        test = waterfallRequest.test,
        verbose = waterfallRequest.verbose,
        stats = waterfallRequest.stats
    )

    // The session and placement ids are passed to the call as well as inside the body.
    val response = api.postWaterfall(waterfallRequest = adRequest, sessionId = adRequest.sessionId, placementId = adRequest.placementId)
    return when {
        // The lifecycle is handed to the mapper so the resulting Waterfall stays tied to the
        // lifecycle that made the request.
        response.isSuccessful() && response.body() != null -> response.body()!!.let { WaterfallResponseMapper.mapWaterfallResponse(it, adLifecycle) }
        else -> error("${response.code()} - ${response.message()}")
    }
}
