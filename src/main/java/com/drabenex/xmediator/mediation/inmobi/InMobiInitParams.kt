/*
 * Reads InMobi start-up settings from an optional string map: "account_id" becomes the SDK key and
 * "verbose" an optional flag, and a missing key yields an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiInitParams(
    val sdkKey: String,
    val verbose: Boolean
) {
    companion object {
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, InMobiInitParams> {
            val sdkKey = params?.get("account_id")
            // toBoolean is true only for "true" in any letter case, so "1", "yes" or a missing
            // entry all give false.
            val verbose = params?.get("verbose")?.toBoolean() ?: false

            // A null map, an absent key or a whitespace-only value all take this error branch.
            return if (sdkKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    InMobiInitParams(
                        sdkKey = sdkKey,
                        verbose = verbose
                    )
                )
            }
        }
    }
}
