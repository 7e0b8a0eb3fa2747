/*
 * Reports SDK, client and adapter versions. sdkVersion falls back to a fixed built-in string when
 * it is not passed.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class SdkInfoDto(
    @SerializedName("sdk_version") private val sdkVersion: String = "1.140.1",
    @SerializedName("client_version") private val clientVersion: String?,
    @SerializedName("adapter_versions") private val adapterVersions: Map<String, String>
)
