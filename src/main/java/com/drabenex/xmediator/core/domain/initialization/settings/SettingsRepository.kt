/*
 * Turns a SettingsRequest into the wire DTO, posts it through SettingsApi and maps the response to
 * Settings, retrying on failure. fetchWithRetry catches and logs the failures of the first two
 * attempts. It then makes a third call whose exception reaches the caller.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.android.xmediator.device_properties.device.software.ErrorMessages
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.UserPropertiesDto2
import com.drabenex.xmediator.core.infrastructure.dto.toAppDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkInfo
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SettingsRepository(
    private val settingsApi: SettingsApi
) {

    suspend fun fetchWithRetry(settingsRequest: SettingsRequest): Settings {
        // Two caught attempts plus the unguarded call after the loop allow at most three requests.
        // For example, failures on attempts 0 and 1 log #1 and #2, and then the third call either
        // returns or throws.
        var attempts = 2
        var attempt = 0

        while (attempt < attempts) {
            try {
                return requestSettings(settingsRequest)
            } catch (exception: Exception) {
                // Copied into a val so the message lambda reads this attempt's number even if it
                // runs after the increment below.
                val failedAttempt = attempt
                XMediatorLogger.error(InitializationLogTags.tag) { attemptFailureMessage(failedAttempt, exception) }
                attempt++
            }
        }

        return requestSettings(settingsRequest)
    }

    private suspend fun requestSettings(settingsRequest: SettingsRequest): Settings {
        val app = settingsRequest.metadata.toAppDto()
        val sdk = settingsRequest.metadata.toSdkInfo()
        val test = settingsRequest.test
        val verbose = settingsRequest.verbose
        val device = DeviceDto.fromDomain(settingsRequest.device)
        val user = settingsRequest.userProperties.userId
            ?.takeIf { it.isNotBlank() }
        val installDate = settingsRequest.userProperties.installDate
            ?.let { it.time / 1_000 }
        val purchases = settingsRequest.userProperties.purchaseSummary
            ?.numberOfPurchases
        val totalAmountSpent = settingsRequest.userProperties.purchaseSummary
            ?.totalAmountSpent
        val currencyCode = settingsRequest.userProperties.purchaseSummary
            ?.currencyCode
        val customProperties = settingsRequest.userProperties.customProperties.all
        val userProperties = UserPropertiesDto2(
            userId = user,
            installDate = installDate,
            purchases = purchases,
            totalAmountSpent = totalAmountSpent,
            currencyCode = currencyCode,
            customProperties = customProperties
        )
        val request = InitializationRequestDto(app, sdk, test, verbose, device, userProperties)
        val response = settingsApi.fetchSettings(request)

        return response.toDomain()
    }

    private companion object {
        /**
         * Logs one-based numbers, so attempt 0 is reported as "Attempt #1 failed".
         */
        fun attemptFailureMessage(
            attempt: Int,
            exception: Exception
        ): String = ErrorMessages.appendMessage(
            exception,
            StringBuilder("Attempt #").append(attempt + 1).append(" failed. Error fetching settings: ")
        )
    }
}
