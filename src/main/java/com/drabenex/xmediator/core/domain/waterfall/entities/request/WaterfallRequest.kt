package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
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
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/** Everything the main-phase waterfall request sends for one load. */
internal data class WaterfallRequest(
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
    val bannerSize: Banner.Size?,
    val appDetails: AppDetails,
    val device: Device,
    val userProperties: UserProperties,
    val appStatus: AppStatusStats,
    val consent: Consent2,
    val globalStatsReport: GlobalStatsReport,
    val sessionScope: SessionScope,
    val cachesState: CacheReport?,
    val behavioralStatsReportTimeSeries: BehavioralStats?,
    val debugging: Debugging?,
)
