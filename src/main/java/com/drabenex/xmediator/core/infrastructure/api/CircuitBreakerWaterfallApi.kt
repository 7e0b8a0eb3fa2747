/*
 * Decorator over WaterfallApi that guards both waterfall endpoints with a circuit breaker. Its
 * state lives in CircuitBreakerStateRepository, so it persists between calls. Each call runs on
 * the IO dispatcher and fails at once while the open-until time is still in the future. Otherwise
 * the call goes to the wrapped api. IOExceptions and 5xx responses count as failures, and any
 * other response resets the count.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.domain.waterfall.actions.CircuitBreakerStateRepository
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerDto
import com.drabenex.xmediator.core.infrastructure.dto.AdRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.io.IOException
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * After `failureThreshold` failures in a row (network errors or 5xx) the circuit opens, and
 * requests fail at once without reaching the server until `openDurationMillis` has passed.
 */
internal class CircuitBreakerWaterfallApi(
    private val api: WaterfallApi,
    private val stateRepository: CircuitBreakerStateRepository,
    private val dispatchers: CoroutineDispatchers,
    private val settings: CircuitBreakerDto
) : WaterfallApi {

    override suspend fun requestWaterfall(
        waterfallRequest: WaterfallRequestDto,
        placementId: String,
        lifecycleId: String
    ): Response<WaterfallResponse> = guarded { api.requestWaterfall(waterfallRequest, placementId, lifecycleId) }

    override suspend fun postWaterfall(
        waterfallRequest: AdRequestDto,
        sessionId: String,
        placementId: String
    ): Response<WaterfallResponse> = guarded { api.postWaterfall(waterfallRequest, sessionId, placementId) }

    /** Both waterfall requests pass the breaker: skipped while it is open, their failures counted. */
    private suspend fun guarded(request: suspend () -> Response<WaterfallResponse>): Response<WaterfallResponse> =
        withContext(dispatchers.io) {
            // A skipped request throws IOException, so callers handle it like a network failure.
            // The throw comes before the try, so it is not counted as another failure.
            if (stateRepository.getOpenUntil() > System.currentTimeMillis()) {
                throw IOException("Circuit breaker open, waterfall request skipped")
            }
            // Only IOException is counted; any other exception passes through and leaves the
            // counter unchanged.
            val response = try {
                request()
            } catch (exception: IOException) {
                recordFailure()
                throw exception
            }
            // Every code below 500, 4xx included, resets the count, so only consecutive failures
            // open the circuit.
            if (response.code() >= 500) recordFailure() else stateRepository.save(0, 0L)
            response
        }

    private suspend fun recordFailure() {
        // With failureThreshold 3, the count goes to 1 and then 2. The third failure saves 0
        // failures and an openUntil of now plus openDurationMillis.
        val failures = stateRepository.getFailures() + 1
        // Opening also resets the count, so after the window ends it takes failureThreshold new
        // failures to open the circuit again.
        if (failures >= settings.failureThreshold) {
            stateRepository.save(0, System.currentTimeMillis() + settings.openDurationMillis)
        } else {
            stateRepository.save(failures, 0L)
        }
    }
}
