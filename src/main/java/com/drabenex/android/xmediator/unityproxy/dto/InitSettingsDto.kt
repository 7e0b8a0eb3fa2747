/*
 * Carries init settings and converts them into core InitSettings. The nested user-properties and
 * consent DTOs are converted only when present and are otherwise passed on as null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitSettings

class InitSettingsDto(
    val test: Boolean,
    val verbose: Boolean,
    val clientVersion: String?,
    @Deprecated("No longer used and will be removed in a future release.")
    val placementIds: Array<String>?,
    val userPropertiesDto: UserPropertiesDto?,
    val consentInformationDto: ConsentInformationDto?
) {

    internal fun toInitSettings() = InitSettings(
        userProperties = userPropertiesDto?.toUserProperties(),
        consentInformation = consentInformationDto?.toConsentInformation(),
        clientVersion = clientVersion,
        test = test,
        verbose = verbose
    )
}
