package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** The show side of an ad opportunity (readiness checks, server-to-server load time in ms), kept under "opp". */
class AdOpportunityDto internal constructor(
    @SerializedName("readiness_report") private val readinessReport: AdReadinessReportDto?,
    @SerializedName("time_to_load_s2s") private val timeToLoadS2S: Long?,
)
