/*
 * Validates Moloco init params. create needs a non-blank String under app_key, or it returns
 * InvalidConfiguration. The mediation name is always the fixed constant, and consent is parsed
 * from the same map.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The app key Moloco starts with, the mediation name it is told, and the consent to apply once started. */
data class MolocoInitParams(
    val appKey: String,
    val name: String,
    val consent: Consent,
) {
    companion object {
        private const val MEDIATION_NAME = "XMediator"

        fun create(params: Map<String, Any?>): Either<AdapterLoadError, MolocoInitParams> {
            // Because of the safe cast, a value that is not a String, such as a number, counts as
            // missing.
            val appKey = params["app_key"] as? String
            return if (appKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(MolocoInitParams(appKey, MEDIATION_NAME, Consent.createFrom(params)))
            }
        }
    }
}
