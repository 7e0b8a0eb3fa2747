package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.AppDetails

/**
 * Copies the client and adapter versions and leaves sdkVersion at its default.
 */
internal fun AppDetails.toSdkInfo(): SdkInfoDto {
    return SdkInfoDto(clientVersion = clientVersion, adapterVersions = adapterVersions)
}
