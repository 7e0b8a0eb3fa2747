package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.Consent2
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStats
import com.drabenex.xmediator.core.domain.tracking.Device
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusStats
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/** Everything the init request carries, collected by InitDataCollector. */
internal data class InitData(
    val sessionId: String,
    val isSandbox: Boolean,
    val isDebuggable: Boolean,
    val userProperties: UserProperties,
    val appDetails: AppDetails,
    val device: Device,
    val appStatus: AppStatusStats,
    val consent: Consent2,
    val stats: GlobalStatsReport,
    val behavioral: BehavioralStats?,
    val abTests: Debugging?,
)
