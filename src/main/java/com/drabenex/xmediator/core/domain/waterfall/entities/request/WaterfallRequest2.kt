/*
 * Assembles the two payloads of a waterfall load for one placement: buildRequest yields a
 * WaterfallRequest, and runWaterfall yields a WaterfallSessionData. Both reuse the constructor
 * values and query every injected provider again on each call, so device, consent, user
 * properties, stats and session scope are current as of that call. The session id comes from the
 * shared InitRepository singleton. runWaterfall also drains the discarded-instances repository and
 * carries the load result, its waterfall info and the next phase.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepository2
import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStatsService
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionScopeFactory
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedInstancesRepository
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * Placement, ad type and the test and verbose flags are public; the other parameters are providers
 * queried on each build. bannerSize may be null and is passed through unchanged, but only into
 * WaterfallRequest.
 */
internal class WaterfallRequest2(
    val placementId: String,
    val adType: AdType,
    val isTest: Boolean,
    val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size?,
    private val consentRepository: ConsentRepository3,
    private val globalStatsReporter: SessionTracker,
    private val sessionScopeReporter: SessionScopeFactory,
    private val cacheStatusReporter: AdRepository2,
    private val discardedCachedInstancesRepository: DiscardedInstancesRepository,
    private val behavioralStatsService: BehavioralStatsService,
    private val abTestService: ABTestService,
) {
    /**
     * Captured once at construction, but currentInit is read on every build, so a later init
     * changes the session id that later payloads carry.
     */
    private val sessionParamsRepository = InitRepository.instance

    /**
     * lifecycleId is copied from adLifecycle, so both fields always agree. Unlike runWaterfall,
     * this payload includes appStatus and A/B-test debugging data, but no phase, load result or
     * discarded instances. If currentInit or its session is null, sessionId becomes an empty
     * string.
     */
    suspend fun buildRequest(
        adLifecycle: AdLifecycle,
        bidResults: BidResults,
        customProperties: CustomProperties,
        extras: Map<String, Any>?
    ) = WaterfallRequest(
        sessionId = sessionParamsRepository.currentInit?.session?.id.orEmpty(),
        test = isTest,
        verbose = verbose,
        type = adType,
        placementId = placementId,
        lifecycleId = adLifecycle.lifecycleId,
        adLifecycle = adLifecycle,
        customProperties = customProperties,
        bidResults = bidResults,
        stats = extras,
        bannerSize = bannerSize,
        appDetails = appDetails,
        device = deviceProvider.getDevice(),
        userProperties = userPropertiesService.userProperties,
        appStatus = appStatusProvider.get(),
        consent = consentRepository.getConsent(),
        globalStatsReport = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.SDK_EVENT),
        sessionScope = sessionScopeReporter.buildSessionScope(),
        cachesState = if (XMediatorToggles.sendCacheReport) {
            // The phase label here is the fixed string "m", whereas runWaterfall passes its
            // Phase's name. With the toggle off, no report is built and cachesState is null.
            cacheStatusReporter.createReport(phase = "m")
        } else null,
        behavioralStatsReportTimeSeries = behavioralStatsService.getStats(),
        debugging = abTestService.getDebugging()
    )

    /**
     * Lifecycle and waterfall info come from result rather than from separate arguments. phase
     * serves both as the cache-report label and as nextPhase. drainAll runs on every call, before
     * any other provider is queried.
     */
    suspend fun runWaterfall(
        result: InternalLoadResult,
        phase: Phase,
        bidResults: BidResults,
        customProperties: CustomProperties,
        extras: Map<String, Any>?
    ): WaterfallSessionData {
        // Discarded instances are read once, before the session data is built, so
        // instanceCaches comes from this single snapshot.
        val discardedInstances = discardedCachedInstancesRepository.drainAll()
        // Kotlin evaluates named arguments in the order written, so the providers are called in
        // this order.
        return WaterfallSessionData(
            sessionId = sessionParamsRepository.currentInit?.session?.id.orEmpty(),
            test = isTest,
            verbose = verbose,
            type = adType,
            placementId = placementId,
            lifecycleId = result.adLifecycle.lifecycleId,
            adLifecycle = result.adLifecycle,
            customProperties = customProperties,
            bidResults = bidResults,
            stats = extras,
            device = deviceProvider.getDevice(),
            appDetails = appDetails,
            userProperties = userPropertiesService.userProperties,
            globalStatsReport = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.SDK_EVENT),
            consent = consentRepository.getConsent(),
            sessionScope = sessionScopeReporter.buildSessionScope(),
            cachesState = if (XMediatorToggles.sendCacheReport) {
                // The label is the enum constant's name, so it changes whenever the phase passed
                // in differs.
                cacheStatusReporter.createReport(phase = phase.name)
            } else null,
            nextPhase = phase,
            loadResult = result,
            instanceCaches = discardedInstances,
            waterfallInfo = result.waterfallInfo,
            behavioralStatsReportTimeSeries = behavioralStatsService.getStats()
        )
    }
}
