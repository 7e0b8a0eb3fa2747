/*
 * Builds Unity init params from a map that may be null: a null map, or a missing or blank game_id,
 * gives InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class UnityInitParams(
    val gameId: String,
    val test: Boolean,
    val unityFullscreenUniqueRequestIdEnabled: Boolean,
) {
    companion object {
        /** As with the other networks' toggles, the presence of the key turns the unique request id on. */
        fun createFrom(params: Map<String, Any?>?): Either<AdapterLoadError, UnityInitParams> {
            // game_id may be of any type because it is converted with toString.
            val gameId = params?.get("game_id")?.toString()
            return if (gameId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // test is true only for "true" in any letter case; when the key is absent,
                // toString of null gives "null", which parses as false.
                success(
                    UnityInitParams(
                        gameId = gameId,
                        test = params["test"].toString().toBoolean(),
                        unityFullscreenUniqueRequestIdEnabled = params.containsKey("adapter_unity_fullscreen_unique_request_id"),
                    )
                )
            }
        }
    }
}
