/*
 * Turns the loosely typed mediation parameter map into an immutable AppLovinInitParams through
 * ConfigParser.parse. The result is an Either: success only when a non-blank sdk_key is present,
 * InvalidConfiguration otherwise. Most boolean options are switched on by the mere presence of a
 * key, whatever its value. As a side effect, each parse call also overwrites the four per-format
 * auto-retry flags in the companion object, so those flags reflect whichever parse ran last.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.applovin.internal.LogTags

/**
 * Holds one parsed configuration. Nullable fields stay null when their key is absent, while
 * boolean toggles default to false.
 */
internal data class AppLovinInitParams(
    val sdkKey: String,
    val userId: String?,
    val isTest: Boolean,
    val isVerbose: Boolean,
    val mediationName: String,
    val versionName: String?,
    val initializationAdUnits: Set<String>?,
    val categoryLogging: Category,
    val enableBlackScreenFixes: Boolean,
    val enableByPassInitValidation: Boolean,
    val adaptersCanBeDisabled: Boolean,
    val adaptersCanBeNotInitialized: Boolean,
    val adaptersDisabled: Set<String>?,
    val userSdkInitializedFlagDisabled: Boolean,
    val disableB2BAdUnitsToggle: Boolean,
    val enableInitAdUnitsToggle: Boolean,
    val disableB2BAdUnitsString: String?
) {

    object ConfigParser {

        /**
         * The values for sdk_key, adapter_user_id, test, verbose, init_ad_units and
         * disabled_b2b_ad_units are read with as-casts, so a present non-String value throws
         * instead of producing an error result.
         */
        fun parse(
            params: Map<String, Any?>?,
            mediationName: String,
            versionName: String?,
            categoryLogging: Category
        ): Either<AdapterLoadError, AppLovinInitParams> {
            if (params != null) {
                val sdkKey = params.get("sdk_key") as String?
                val userId = params.get("adapter_user_id") as String?
                val isTest = (params.get("test") as String?)?.toBoolean() == true
                val isVerbose = (params.get("verbose") as String?)?.toBoolean() == true
                val enableBlackScreenFixes = params.containsKey("adapter_applovin_fix_black_screen")
                val enableByPassInitValidation =
                    categoryLogging == LogTags.appLovin
                            && params.containsKey("adapter_applovin_bypass_init_validation")
                // Comma-separated ids are trimmed and deduplicated, e.g. "a, b ,a" becomes {"a",
                // "b"}. A missing key leaves the set null.
                val initializationAdUnits = (params.get("init_ad_units") as String?)?.split(",")?.map {
                    it.trim()
                }?.toSet()
                val adaptersCanBeDisabled = params.containsKey("adapter_max_adapters_can_be_disabled")
                val adaptersCanBeNotInitialized = params.containsKey("adapter_max_adapters_can_not_be_initialized")
                val userSdkInitializedFlagDisabled =
                    params.containsKey("use_sdk_initialized_flag_disabled") ||
                            params.containsKey("adapter_max_use_sdk_initialized_flag_disabled")
                var adaptersDisabled: Set<String>? = null
                if (adaptersCanBeDisabled || adaptersCanBeNotInitialized) {
                    // This is only computed when one of the two adapter toggles is present;
                    // otherwise it stays null. Every key with the adapter_max_ prefix is taken,
                    // not just ones ending in _disabled: "adapter_max_foo_disabled" yields "foo",
                    // and the toggle key "adapter_max_adapters_can_be_disabled" itself yields
                    // "adapters_can_be".
                    adaptersDisabled = params.filterKeys {
                        it.startsWith("adapter_max_")
                    }.mapKeys {
                        it.key.removePrefix("adapter_max_").removeSuffix("_disabled")
                    }.keys
                }
                val disableB2BAdUnitsString = params.get("disabled_b2b_ad_units") as String?
                val disableB2BAdUnitsToggle = params.containsKey("adapter_max_disabled_b2b_ad_units")
                // These companion writes happen before the sdk_key check, so they take effect even
                // when parse then returns an error.
                AppLovinInitParams.interstitialAutoRetriesDisabled = params.containsKey("adapter_max_disable_auto_retries_itt")
                AppLovinInitParams.rewardedAutoRetriesDisabled = params.containsKey("adapter_max_disable_auto_retries_rew")
                AppLovinInitParams.bannerAutoRetriesDisabled = params.containsKey("adapter_max_disable_auto_retries_ban")
                AppLovinInitParams.appOpenAutoRetriesDisabled = params.containsKey("adapter_max_disable_auto_retries_apo")
                val enableInitAdUnitsToggle = params.containsKey("adapter_max_enable_init_ad_units")

                // isNullOrBlank rejects a missing key as well as a whitespace-only key such as "
                // ".
                if (!sdkKey.isNullOrBlank()) {
                    return AppLovinInitParams(
                        sdkKey = sdkKey,
                        userId = userId,
                        isTest = isTest,
                        isVerbose = isVerbose,
                        mediationName = mediationName,
                        versionName = versionName,
                        initializationAdUnits = initializationAdUnits,
                        categoryLogging = categoryLogging,
                        enableBlackScreenFixes = enableBlackScreenFixes,
                        enableByPassInitValidation = enableByPassInitValidation,
                        adaptersCanBeDisabled = adaptersCanBeDisabled,
                        adaptersCanBeNotInitialized = adaptersCanBeNotInitialized,
                        adaptersDisabled = adaptersDisabled,
                        userSdkInitializedFlagDisabled = userSdkInitializedFlagDisabled,
                        disableB2BAdUnitsToggle = disableB2BAdUnitsToggle,
                        enableInitAdUnitsToggle = enableInitAdUnitsToggle,
                        disableB2BAdUnitsString = disableB2BAdUnitsString,
                    ).success()
                }
            }
            // Reached when params is null or when sdk_key is null or blank.
            return AdapterLoadError.InvalidConfiguration.error()
        }

    }

    /**
     * Process-wide auto-retry switches, one per ad format, written by ConfigParser.parse and read
     * by the adapter factories. Each stays false until a parse sees the matching key.
     */
    companion object {
        var interstitialAutoRetriesDisabled = false
            private set
        var rewardedAutoRetriesDisabled = false
            private set
        var bannerAutoRetriesDisabled = false
            private set
        var appOpenAutoRetriesDisabled = false
            private set
    }

}
