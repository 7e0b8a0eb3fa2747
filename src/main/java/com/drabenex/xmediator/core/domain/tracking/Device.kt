package com.drabenex.xmediator.core.domain.tracking

/** Device description sent with requests, events and error reports; memory figures are in bytes. */
data class Device(
    val deviceType: String,
    val make: String,
    val model: String,
    val os: String,
    val osVersion: String,
    val osvr: Int,
    val memoryFree: Long?,
    val memoryThreshold: Long?,
    val memoryTotal: Long?,
    val webViewPackage: String?,
    val webViewVersion: String?,
)
