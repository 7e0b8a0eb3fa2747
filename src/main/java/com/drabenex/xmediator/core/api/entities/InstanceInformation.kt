package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey

/** Configuration of one waterfall instance as reported to the app. */
data class InstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val mediationKey: MediationKey,
    val ecpm: Float,
    val priority: Int,
)
