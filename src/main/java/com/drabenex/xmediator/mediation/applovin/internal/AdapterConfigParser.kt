/*
 * Turns a loose parameter map into PostbidParams, failing with InvalidConfiguration only when
 * "adunit_id" is absent or not a String. The optional ad space and slot id are stringified, and
 * two differently named autorefresh flags are OR-ed together.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal object AdapterConfigParser {
    fun parseConfig(params: Map<String, Any?>): Either<AdapterLoadError.InvalidConfiguration, PostbidParams> {
        // A non-String value, such as the number 123, fails here just like a missing key.
        val adUnitId = params["adunit_id"] as? String ?: return AdapterLoadError.InvalidConfiguration.error()
        val adSpace = params["adapter_ad_space"]?.toString()
        val slotId = params["aps_slot_id"]?.toString()
        val enableAutorefresh = params["adapter_max_enable_autorefresh"]?.toString()?.toBoolean() ?: false

        val enableAutoRefresh = params["enable_autorefresh"]?.toString()?.toBoolean() ?: false

        // Only the key's presence matters: a value of "true", "false" or null all yield false.
        val fixAutorefreshDisabled = !params.containsKey("adapter_max_fix_autorefresh_disabled")
        return PostbidParams(adUnitId, adSpace, slotId, enableAutorefresh || enableAutoRefresh, fixAutorefreshDisabled).success()
    }
}
