/*
 * Parses one ad load's instance params into typed settings. It fails only when the ad unit id is
 * not a String.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Settings of one LevelPlay ad load, read from the waterfall instance params. */
data class LevelPlayLoadParams(
    val adUnitId: String,
    val adSpace: String?,
    val apsSlotId: String?,
    val enableAutorefresh: Boolean,
    val priceFloor: Double?,
    val userCustomProperties: Map<String, String>?,
) {
    companion object {
        /** A missing ad unit id makes the configuration invalid; every other value is optional. */
        @Suppress("UNCHECKED_CAST")
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, LevelPlayLoadParams> {
            // Unlike the other values, the ad unit id must already be a String. A number there
            // fails, while an empty String passes.
            val adUnitId = params["adunit_id"] as? String ?: return AdapterLoadError.InvalidConfiguration.error()
            // Autorefresh is true only for the text "true" in any letter case, otherwise false. A
            // price floor of "0.5" gives 0.5, and non-numeric text gives null rather than an
            // error. Custom properties pass only a runtime Map check.
            return LevelPlayLoadParams(
                adUnitId = adUnitId,
                adSpace = params["adapter_ad_space"]?.toString(),
                apsSlotId = params["aps_slot_id"]?.toString(),
                enableAutorefresh = params["enable_autorefresh"]?.toString()?.toBoolean() ?: false,
                priceFloor = params["price_floor"]?.toString()?.toDoubleOrNull(),
                userCustomProperties = params["user_custom_properties"] as? Map<String, String>,
            ).success()
        }
    }
}
