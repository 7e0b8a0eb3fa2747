/*
 * Parses the raw adapter parameter map into the values needed to start the IronSource SDK, and
 * returns through Either either the filled holder or an invalid-configuration error.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class IronSourceInitParams(
    val applicationContext: Context,
    val appKey: String,
    val verbose: Boolean,
    val mediationName: String
) {

    companion object {

        fun createFrom(
            applicationContext: Context,
            params: Map<String, Any?>?
        ): Either<AdapterLoadError, IronSourceInitParams> {
            if (params != null) {
                val appKey: String? = params["app_key"]?.toString()
                val mediationName: String = params["mediation_name"]?.toString() ?: "XMediator"
                // Only the text "true", in any letter case, gives true, so a missing entry or a
                // value such as "1" leaves verbose false.
                val verbose: Boolean = params["verbose"]?.toString().toBoolean()

                // A null map and a missing or blank app key both fall through to
                // InvalidConfiguration.
                if (!appKey.isNullOrBlank()) {
                    return success(IronSourceInitParams(applicationContext, appKey, verbose, mediationName))
                }
            }

            return error(AdapterLoadError.InvalidConfiguration)
        }

    }

}
