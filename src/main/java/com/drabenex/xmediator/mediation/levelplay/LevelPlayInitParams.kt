/*
 * Parses and validates the map given to LevelPlay initialization into typed settings. When the app
 * key is unusable it returns InvalidConfiguration instead of throwing.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Settings of the LevelPlay SDK initialization, read from the network's init params. */
data class LevelPlayInitParams(
    val appKey: String,
    val userId: String?,
    val consent: ConsentInformation,
    val userCustomProperties: Map<String, String>?,
    val enableTestSuite: Boolean,
    val adaptersCanBeDisabled: Boolean,
    val adaptersDisabled: Set<String>?,
) {
    companion object {
        /** A missing or blank app key makes the configuration invalid; "adapter_levelplay_foo_disabled" disables "foo". */
        @Suppress("UNCHECKED_CAST")
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, LevelPlayInitParams> {
            // Any value type is read through toString, so a numeric app key is accepted as its
            // text.
            val appKey = params["app_key"]?.toString()
            if (appKey.isNullOrBlank()) return AdapterLoadError.InvalidConfiguration.error()
            // Only the key's presence counts. A value of "false" still enables disabling, and the
            // same holds for the test suite key.
            val adaptersCanBeDisabled = params.containsKey("adapter_levelplay_can_disable_adapters")
            // Each consent flag is null when absent, true for "true" in any letter case, and false
            // for any other text. Custom properties pass only a runtime Map check, and their
            // String types are assumed. Disabled names are collected only when the can-disable key
            // exists. Without that key, adaptersDisabled is null even if such keys are present;
            // with it but no matching keys, it is an empty set.
            return LevelPlayInitParams(
                appKey = appKey,
                userId = params["adapter_user_id"]?.toString(),
                consent = ConsentInformation(
                    hasUserConsent = params["com_drabenex_xmediator_has_user_consent"]?.toString()?.toBoolean(),
                    doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean(),
                    isChildDirected = params["com_weldedor_xmediator_is_child_directed"]?.toString()?.toBoolean(),
                ),
                userCustomProperties = params["user_custom_properties"] as? Map<String, String>,
                enableTestSuite = params.containsKey("adapter_levelplay_enable_test_suite"),
                adaptersCanBeDisabled = adaptersCanBeDisabled,
                adaptersDisabled = params.keys.filter { it.startsWith("adapter_levelplay_") && it.endsWith("_disabled") }
                    .map { it.removePrefix("adapter_levelplay_").removeSuffix("_disabled") }.toSet()
                    .takeIf { adaptersCanBeDisabled },
            ).success()
        }
    }
}
