/*
 * Holds the API, prebid partner store and settings store that FetchInitializationLambda reads, and
 * starts that lambda for each request. fetchInitialization builds a new lambda from itself and the
 * request and runs it inside handleRequest. fetchWithRetry gives the lambda its retry loop, and
 * the companion logs the current toggle set.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.drabenex.xmediator.core.domain.initialization.settings.SettingsStore
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDto
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.apiRequest
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.delay

internal class InitializationRepository(
    val api: InitializationApi,
    val prebidPartnerRepository: PrebidPartnerRepository,
    val settingsService: SettingsStore
) {
    // A request that still fails after its retries becomes an HttpError instead of an exception.
    suspend fun fetchInitialization(request: InitData): Either<HttpError, InitConfiguration> =
        handleRequest { FetchInitializationLambda(this, request)() }

    // Tries (attempts - 1) times, waiting after each failure, then makes a last attempt without catching
    suspend fun fetchWithRetry(
        attempts: Int,
        delayMillis: Long,
        block: suspend () -> InitResponseDto
    ): InitResponseDto {
        // Example: attempts = 3 gives two caught tries, logged as 1/3 and 2/3, each followed by
        // delayMillis, and then the final call below. With attempts of 1 or less the loop does
        // nothing, so block runs only once.
        repeat(attempts - 1) { attempt ->
            try {
                // Because repeat is inline, this return leaves fetchWithRetry itself, so a success
                // skips the remaining tries and the final call.
                return block()
            } catch (exception: Exception) {
                XMediatorLogger.error(Category.apiRequest) {
                    "Initialization request failed (attempt ${attempt + 1}/$attempts): ${exception.javaClass.simpleName} - ${exception.message}\n${exception.stackTraceToString()}"
                }
                delay(delayMillis)
            }
        }
        // Reached when every looped try failed, or straight away when the loop ran zero times.
        XMediatorLogger.warning(Category.apiRequest) { "Retrying initialization after error." }
        return block()
    }

    companion object {
        fun logToggles() {
            XMediatorLogger.debug(InitializationLogTags.tag) {
                "Toggles: ${XMediatorToggles.all}"
            }
        }
    }
}
