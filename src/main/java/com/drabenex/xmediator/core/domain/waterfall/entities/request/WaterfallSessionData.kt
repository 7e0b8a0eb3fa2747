package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReport
import com.drabenex.xmediator.core.domain.consent.Consent2
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStats
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.CachedInstance

/** Request for a follow-up phase: carries the previous phase's result and the instances discarded from cache. */
internal data class WaterfallSessionData(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val type: AdType,
    val placementId: String,
    val lifecycleId: String,
    val adLifecycle: AdLifecycle,
    val customProperties: CustomProperties,
    val bidResults: BidResults,
    val stats: Map<String, Any>?,
    val device: Device,
    val appDetails: AppDetails,
    val userProperties: UserProperties,
    val globalStatsReport: GlobalStatsReport,
    val consent: Consent2,
    val sessionScope: SessionScope,
    val cachesState: CacheReport?,
    val nextPhase: Phase,
    val loadResult: InternalLoadResult,
    val instanceCaches: List<CachedInstance>?,
    val waterfallInfo: WaterfallInfo,
    val behavioralStatsReportTimeSeries: BehavioralStats?,
)
