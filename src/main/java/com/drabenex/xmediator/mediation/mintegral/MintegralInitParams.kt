/*
 * Validates Mintegral's start credentials from the param map. When either is unusable it returns
 * InvalidConfiguration instead of throwing.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The app credentials Mintegral starts with and the consent applied around its start. */
internal data class MintegralInitParams(
    val appId: String,
    val appKey: String,
    val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralInitParams> {
            val appId = params["app_id"]?.toString()
            val appKey = params["app_key"]?.toString()
            // Both values must be present and non-blank. Values of any type are read through
            // toString.
            return if (appId.isNullOrBlank() || appKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // Consent is read from the same map, and its absence never fails validation.
                success(MintegralInitParams(appId, appKey, Consent.createFrom(params)))
            }
        }
    }
}
