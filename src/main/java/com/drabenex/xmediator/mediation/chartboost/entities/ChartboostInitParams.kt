/*
 * Validates the two Chartboost credentials in the raw network params before the SDK is started,
 * returning either a typed pair or an error.
 */
package com.drabenex.xmediator.mediation.chartboost.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The app credentials Chartboost is started with. */
internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String,
) {
    companion object {
        /** Both "app_id" and "app_signature" are needed; a missing or blank one is InvalidConfiguration. */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, ChartboostInitParams> {
            // toString() lets any non-null value through as text, e.g. a numeric id 123 becomes
            // "123"; an absent key stays null and fails below.
            val appId = params["app_id"]?.toString()
            val appSignature = params["app_signature"]?.toString()
            // After this check both values are smart-cast to String in the else branch.
            return if (appId.isNullOrBlank() || appSignature.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostInitParams(appId, appSignature))
            }
        }
    }
}
