/*
 * Turns the raw adapter parameter map into ApsInitParams, failing with an initialization error
 * only when app_id is absent or is not a String. The other three keys never fail: test and verbose
 * fall back to false, and target_mediation is resolved by toTargetMediation, which defaults to
 * X3M.
 */
package com.drabenex.xmediator.mediation.aps.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.utils.aps
import java.util.Locale

internal data class ApsInitParams(
    val appId: String,
    val targetMediation: TargetMediation,
    val test: Boolean,
    val verbose: Boolean
) {
    companion object {
        fun create(params: Map<String, Any?>): Either<AdapterLoadError, ApsInitParams> {
            // A non-String value, such as a number, becomes null here and fails creation just like
            // a missing key.
            val appId = params["app_id"] as? String
            val mediation = toTargetMediation(params["target_mediation"]?.toString())
            // A missing key gives "null", which parses to false; only a case-insensitive "true"
            // yields true.
            val test = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()

            return if (appId == null) {
                XMediatorLogger.error(Category.aps) { "Init: params error $params" }
                AdapterLoadError.Initialization.error()
            } else {
                ApsInitParams(appId, mediation, test, verbose).success()
            }
        }

        private fun toTargetMediation(value: String?): TargetMediation =
            when (value?.uppercase(Locale.ENGLISH)) {
                null -> TargetMediation.X3M
                "ADMOB" -> TargetMediation.ADMOB
                "MAX" -> TargetMediation.MAX
                "LEVELPLAY" -> TargetMediation.LEVELPLAY
                "X3M" -> TargetMediation.X3M
                else -> {
                    XMediatorLogger.error(Category.aps) { "Init: params error: Target mediation $value not found. Defaulting to x3m." }
                    TargetMediation.X3M
                }
            }
    }
}
