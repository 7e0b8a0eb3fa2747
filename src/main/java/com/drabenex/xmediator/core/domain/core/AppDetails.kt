/*
 * Groups the identifying data for an app and the SDK, with platform and sdkVersion filled in by
 * default.
 */
package com.drabenex.xmediator.core.domain.core

data class AppDetails(
    val appKey: String,
    val platform: String = "android",
    val sdkVersion: String = SDK_VERSION,
    val bundleId: String,
    val appVersion: String,
    val clientVersion: String?,
    val adapterVersions: LinkedHashMap<String, String>,
)

const val SDK_VERSION = "1.140.1"
