/*
 * Copies AppDetails' key, platform, bundle id and version into the serialized form unchanged,
 * under the snake_case names Gson writes.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.google.gson.annotations.SerializedName

/** The app as sent with every request; versions of the SDK and adapters go in SdkInfoDto. */
internal class AppDto(
    @SerializedName("app_key") private val appKey: String,
    @SerializedName("platform") private val platform: String,
    @SerializedName("bundle_id") private val bundleId: String,
    @SerializedName("app_version") private val appVersion: String,
)

/**
 * Named arguments keep these four same-typed strings from being swapped by position.
 */
internal fun AppDetails.toAppDto(): AppDto =
    AppDto(appKey = appKey, platform = platform, bundleId = bundleId, appVersion = appVersion)
