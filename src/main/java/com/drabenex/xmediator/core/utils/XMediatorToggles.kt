/*
 * Holds two sets of string flags, one replaced through setToggles and one through
 * setInternalToggles, and answers every feature question by checking whether a name is in either
 * set. Every property is computed on each access, so callers always see the current sets rather
 * than a snapshot. A getter built on a name ending in _disabled returns true while that name is
 * absent, so such features stay on until the flag arrives. Each setter bumps a counter flow, and
 * observeConsent collects it to reapply consent rules. A few checks build flag names at call time
 * from a network name, and extractLoggerCategories turns prefixed flags into a logger
 * category-to-level map.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal object XMediatorToggles {

    /**
     * Filled only by setToggles. It is a concurrent set, so a thread reading flags while another
     * replaces them gets weakly consistent results instead of a ConcurrentModificationException.
     */
    private val remoteToggles = ConcurrentSkipListSet<String>()
    /**
     * Kept apart from remoteToggles so that replacing one set never wipes the other.
     * setInternalToggles clears only this set, and setToggles clears only the remote one.
     */
    private val internalToggles = ConcurrentSkipListSet<String>()

    /**
     * Builds a new set from both sources on each read. A name present in both sets appears once,
     * and later changes to the sources do not alter a result already returned.
     */
    internal val all: Set<String>
        get() = remoteToggles + internalToggles

    /**
     * A flag counts as set if either source holds it, so a name in the internal set cannot be
     * cancelled by leaving it out of the remote set.
     */
    private fun hasToggle(toggle: String): Boolean = remoteToggles.contains(toggle) || internalToggles.contains(toggle)

    /**
     * Counts the setter calls, so observers hear of every toggles update, even one that repeats the
     * toggles already set.
     */
    private val updates = MutableStateFlow(0)

    /**
     * Lets Java callers invoke setToggles as a static method on XMediatorToggles.
     */
    @JvmStatic
    fun setToggles(toggles: Set<String>) {
        // Clears before adding so that names missing from the new set drop out. An empty set
        // therefore removes every remote flag, which turns all _disabled-style features back on
        // unless the internal set holds them.
        remoteToggles.clear()
        remoteToggles.addAll(toggles)
        // update retries its compare-and-set, so concurrent setters each add one to the count.
        updates.update { it + 1 }
    }

    /**
     * Follows the same clear, fill and bump order as setToggles, but touches only the internal
     * set.
     */
    internal fun setInternalToggles(toggles: Set<String>) {
        internalToggles.clear()
        internalToggles.addAll(toggles)
        updates.update { it + 1 }
    }

    /**
     * Applies the toggles to the consent repository now and after every toggles update, for as
     * long as the calling coroutine runs: with xmediator_clean_saved_is_child_directed_enabled the
     * saved child-directed flag is cleared.
     */
    internal suspend fun observeConsent(consentRepository: ConsentRepository) {
        // A StateFlow's collect never completes, so this suspends until the caller's coroutine is
        // cancelled. Collection first receives the current count, so the check also runs once
        // immediately. Counts that arrive close together may be merged into a single run, which
        // loses nothing because the check reads the live flags rather than the emitted number.
        updates.collect {
            // The flag is read at collection time, so removing it in a later update stops any
            // further resets but does not restore a value already cleared.
            if (isCleanSavedIsChildDirectedEnabled) consentRepository.resetChildDirected()
        }
    }

    /**
     * Toggle to set instance caching usage.
     */
    internal val isInstanceCachingEnabled: Boolean get() = !hasToggle("instance_caching_disabled")

    /**
     * Depends on isInstanceCachingEnabled, so instance_caching_disabled switches this off too,
     * even without its own _disabled flag.
     */
    internal val isInstanceCachingAlreadyLoadedEnabled: Boolean get() =
        isInstanceCachingEnabled && !hasToggle("instance_caching_already_loaded_disabled")

    internal val isCappingCheckIdleToLoaded: Boolean get() = !hasToggle("capping_check_idle_to_loaded_disabled")

    /**
     * Toggle to enable or disable the capping feature.
     */
    internal val isCappingEnabled: Boolean get() = !hasToggle("capping_disabled");

    internal val isApplicationErrorTrackingEnabled: Boolean
        get() = !hasToggle("xmediator_is_application_error_tracking_disabled")

    /**
     * Toggle to enable using hardcoded values for the logger local configuration.
     */
    internal val isLoggerLocalConfigurationHardcodeEnabled: Boolean
        get() = hasToggle("logger_local_configuration_hardcode")

    /**
     * Toggle to enable using hardcoded values for the logger remote configuration.
     */
    internal val isLoggerRemoteConfigurationHardcodeEnabled: Boolean
        get() = hasToggle("logger_remote_configuration_hardcode")

    /**
     * Either name enables this. Setting adapter_load_info_provider therefore turns on both this
     * and isAdapterLoadInfoProviderEnabled.
     */
    internal val isAdCacheReimplementationEnabled: Boolean
        get() = hasToggle("ad_cache_reimplementation") || hasToggle("adapter_load_info_provider")

    internal val bannerImpressionErrorEnabled: Boolean get() = !hasToggle("banner_impression_error_disabled")

    /**
     * Enables bypassing the fullscreen state machine
     */
    internal val fullscreenByPassStateMachine: Boolean get() = hasToggle("fullscreen_bypass_state_machine")

    /**
     * Toggle to allow reloading banners
     */
    internal val isAllowBannerReloadingEnabled: Boolean get() = !hasToggle("xmediator_allow_banner_ads_reloading_disabled")

    internal val isBannerMinimumDurationEnabled: Boolean get() = hasToggle("banner_minimum_duration_enabled")

    /**
     * Requires fullscreen_bypass_state_machine as well. Setting only
     * fullscreen_ads_manual_reloading yields false.
     */
    internal val isFullscreenAdsManualReloadingEnabled: Boolean
        get() = hasToggle("fullscreen_ads_manual_reloading") && fullscreenByPassStateMachine


    internal val isAdRepositoryForceBannerSizePhoneEnabled: Boolean
        get() = hasToggle("ad_repository_force_banner_size_phone")

    /**
     * Toggle wrapping callbacks
     */
    internal val wrapCallbackV2: Boolean get() = hasToggle("wrap_callback_v2")

    internal val adRepositoryBannerEmptyCache: Boolean get() = !hasToggle("ad_repository_ban_cache_empty_disabled")

    internal val adRepositoryResetRetryOnClose: Boolean get() = hasToggle("ad_repository_reset_retry_on_close")

    /**
     * Also needs isPurchasesNotificationEnabled. For example, purchases_notify_to_api_disabled
     * alone makes this false even without purchases_notify_unconverted_disabled.
     */
    internal val isPurchasesNotifyUnconvertedEnabled: Boolean
        get() = !hasToggle("purchases_notify_unconverted_disabled") && isPurchasesNotificationEnabled

    internal val isPurchasesNotificationEnabled: Boolean get() = !hasToggle("purchases_notify_to_api_disabled")

    internal val isIgnoreReportedEcpmZeroEnabled: Boolean get() = !hasToggle("ignore_reported_ecpm_zero_disabled")

    internal val waterfallExtraTime: Boolean get() = hasToggle("waterfall_extra_time")

    /**
     * Read by isAppEnabled, which in turn gates isCMPEnabled, isLoggerEnabled and
     * isPurchasesSegmentationEnabled.
     */
    internal val isAppDisabled: Boolean
        get() = hasToggle("app_disabled")

    internal val isAppEnabled: Boolean
        get() = !isAppDisabled

    internal val isSimplifiedAdRepoWorkaroundEnabled: Boolean
        get() = hasToggle("simplified_ad_repo_workaround")

    internal val fullscreenCheckAdapterIsReady: Boolean
        get() = hasToggle("fullscreen_check_adapter_is_ready")

    internal val hostSwitchingEnabled: Boolean get() = !hasToggle("host_switching_disabled")

    internal val isFullscreenCloseRecoveryBehavior: Boolean get() = hasToggle("fullscreen_close_recovery_behavior")

    internal val isFullscreenCloseRecoveryOnlyTrack: Boolean get() = hasToggle("fullscreen_close_recovery_only_track")

    internal val fullscreenEventMissingRecovery: Boolean get() = hasToggle("fullscreen_event_missing_recovery")

    // Toggle for the debugging suite developer settings
    internal val debuggingSuiteDeveloperSettings: Boolean get() = hasToggle("debugging_suite_developer_settings")

    // Toggle to enable request body compression
    internal val isRequestBodyCompressionEnabled: Boolean get() = !hasToggle("request_body_compression_disabled")

    internal val isFullscreenShowTimeoutBehaviorEnabled: Boolean get() = hasToggle("fullscreen_show_timeout_behavior")

    internal val isFullscreenShowTimeoutOnlyTrackEnabled: Boolean get() = hasToggle("fullscreen_show_timeout_only_track")

    internal val isFullscreenShowTimeoutDestroyEnabled: Boolean get() = !hasToggle("fullscreen_show_timeout_destroy_disabled")

    // Toggle to enable the adapter initialisation timeout handling
    internal val adapterInitTimeout: Boolean get() = !hasToggle("adapter_init_timeout_disabled")

    internal val interchangeableInterstitialForcedEnabled: Boolean get() = hasToggle("interchangeable_interstitial_forced_enabled")

    internal val interchangeableRewardedForcedEnabled: Boolean get() = hasToggle("interchangeable_rewarded_forced_enabled")

    /**
     * Unlike most getters here, this one returns true when its flag is present, so the result
     * already means disabled.
     */
    internal val clientSessionResetDisabled: Boolean get() = hasToggle("client_session_reset_disabled")

    // Toggle to enable sending user custom properties to adapters
    internal val sendUserCustomPropertiesToAdapters: Boolean get() = hasToggle("send_user_custom_properties_to_adapters")

    internal val interchangeableFullscreenV2Enabled: Boolean get() = hasToggle("interchangeable_fullscreen_v2_enabled")

    // Toggle to enable local statistics collecting
    internal val statsLocalEnabled: Boolean get() = !hasToggle("xmediator_historic_cpm_load_stats_properties_disabled")

    // Circuit Breaker
    internal val isCircuitBreakerEnabled: Boolean get() = !hasToggle("xmediator_is_circuit_breaker_disabled")

    internal val clearTimeControlCallbackOnCancel: Boolean get() = !hasToggle("clear_timeout_control_callback_disabled")

    internal val mediationNameMappingsCacheEnabled: Boolean get() = !hasToggle("mediation_name_mappings_cache_disabled")

    internal val resetMediationNameMappingsCache: Boolean get() = hasToggle("reset_mediation_name_mappings_cache")

    internal val simplifiedNoReadyCheckOnShow: Boolean get() = !hasToggle("simplified_no_ready_on_show_disabled")

    internal val softTimeoutFailureUpdatesLatency: Boolean get() = !hasToggle("soft_timeout_failure_updates_latency_disabled")

    internal val initErrorTrackingEnabled: Boolean get() = !hasToggle("init_error_tracking_disabled")

    internal val adapterVersionsEnabled: Boolean get() = !hasToggle("xmediator_adapter_versions_disabled")

    internal val batchNotificationsEnabled: Boolean get() = !hasToggle("batch_notifications_disabled")

    internal val isSegmentationSessionStatsEnabled: Boolean get() = !hasToggle("segmentation_session_stats_disabled")

    internal val isResendLoadCallbackEnabled: Boolean get() = !hasToggle("resend_load_callback_disabled")

    internal val isCleanWaterfallCacheEnabled: Boolean get() = !hasToggle("xmediator_is_clean_waterfall_cache_disabled")

    internal val bannerAppBidderSizeEnabled: Boolean get() = !hasToggle("xmediator_banner_app_bidder_size_disabled")

    /**
     * Returns true when the flag is present, so a true result means backoff is disabled.
     */
    internal val bannerExponentialBackoffDisabled: Boolean
        get() = hasToggle("xmediator_banner_exponential_backoff_disabled")

    internal val extrasSwappedEnabled: Boolean get() = !hasToggle("extras_swapped_disabled")

    internal val sendCacheReport: Boolean get() = hasToggle("send_cache_report")

    internal val closeDelay: Boolean get() = !hasToggle("close_delay_disabled")

    internal val isLatencyFixDisabled: Boolean get() = hasToggle("xmediator_latency_fix_disabled")

    internal val isConsentInformationEnabled: Boolean get() = !hasToggle("xmediator_consent_information_disabled")

    internal val detectStrictModeViolationsEnabled: Boolean
        get() = hasToggle("xmediator_detect_strict_mode_violations_enabled")

    internal val fullscreenRelaxedStateMachineEnabled: Boolean
        get() = hasToggle("xmediator_fullscreen_relaxed_state_machine_enabled")

    internal val bannerRequestCancellingFixEnabled: Boolean
        get() = !hasToggle("xmediator_banner_request_cancelling_fix_disabled")

    /**
     * With app_disabled set, this is still true if app_disabled_ignored_by_cmp is also set. With
     * neither flag, the app counts as enabled and this is true.
     */
    internal val isCMPEnabled: Boolean get() = isAppEnabled || hasToggle("app_disabled_ignored_by_cmp")

    internal val trackingErrorEnabled: Boolean get() = !hasToggle("tracking_error_disabled")

    /**
     * Follows the same override pattern as isCMPEnabled, using its own
     * app_disabled_ignored_by_logger name.
     */
    internal val isLoggerEnabled: Boolean get() = isAppEnabled || hasToggle("app_disabled_ignored_by_logger")

    internal val excludeUnknownHostExceptionEnabled: Boolean get() = hasToggle("exclude_unknown_host")

    internal val reportedEcpmOverride: Boolean get() = !hasToggle("reported_ecpm_override_disabled")

    internal val isAdOpportunityEventTrackerEnabled: Boolean get() = !hasToggle("ad_opportunity_event_tracker_disabled")

    internal val bannerNetworkMissingImpression: Boolean get() = hasToggle("banner_network_missing_impression")

    internal val initCallbackWaitsForAdapters: Boolean get() = hasToggle("init_callback_waits_for_adapters")

    internal val isStrongActivitiesFromTopActivity: Boolean get() = hasToggle("strong_activities_from_top_activity")

    internal val contextDisableDefaultProvider: Boolean get() = hasToggle("context_disable_default_provider")

    internal val useTopActivity: Boolean get() = hasToggle("context_use_top_activity")

    internal val isAdReportedExpirationEnabled: Boolean get() = !hasToggle("ad_reported_expiration_disabled")

    internal val isNetworkAutorefreshConfigurationEnabled: Boolean get() = !hasToggle("network_autorefresh_configuration_disabled")

    internal val isImpressionDatabaseEventsEnabled: Boolean get() = !hasToggle("impression_db_events_disabled")

    internal val isImpressionDbCleanupEnabled: Boolean get() = !hasToggle("impression_db_cleanup_disabled")

    internal val isImpressionDbBannerCleanupEnabled: Boolean get() = !hasToggle("impression_db_banner_cleanup_disabled")

    internal val isCMPConsentStringEnabled: Boolean get() = !hasToggle("xmediator_consent_strings_disabled")

    /**
     * Unlike the CMP and logger checks, this has no override, so app_disabled always makes it
     * false.
     */
    internal val isPurchasesSegmentationEnabled: Boolean
        get() = isAppEnabled && !hasToggle("purchases_segmentation_disabled")

    internal val isRemoteLoggingDisabled: Boolean get() = hasToggle("xmediator_remote_logging_disabled")

    internal val isBehavioralStatsReportEnabled: Boolean get() = !hasToggle("behavioral_stats_report_disabled")

    internal val isAdQualityEnabled: Boolean get() = hasToggle("ad_quality_service")

    /**
     * Each exit-tracking getter checks only its own name. For example, setting the all_reasons
     * flag does not make the crash, system or user getters true.
     */
    internal val isApplicationExitTrackingEnabled: Boolean get() = hasToggle("xmediator_application_exit_tracking_enabled")
    internal val isApplicationExitTrackingCrashReasonsEnabled: Boolean get() = hasToggle("xmediator_application_exit_tracking_crash_reasons")
    internal val isApplicationExitTrackingSystemExitReasonsEnabled: Boolean get() = hasToggle("xmediator_application_exit_tracking_system_reasons")
    internal val isApplicationExitTrackingUserExitReasonsEnabled: Boolean get() = hasToggle("xmediator_application_exit_tracking_user_reasons")
    internal val isApplicationExitTrackingAllReasonsEnabled: Boolean get() = hasToggle("xmediator_application_exit_tracking_all_reasons")
    internal val isApplicationExitTrackingNotify: Boolean get() = hasToggle("xmediator_application_exit_tracking_notify")

    internal val isAppOpenAdEnabled: Boolean get() = !hasToggle("appopen_ad_disabled")

    internal val isDebuggingSuiteEventViewerEnabled: Boolean get() = !hasToggle("debugging_suite_event_viewer_disabled")

    internal val devicePropertiesEnabled: Boolean
        get() = !hasToggle("xmediator_device_properties_tracking_disabled")

    internal val isSendReportsRetryEnabled: Boolean get() = !hasToggle("xmediator_send_error_reports_retry_disabled")

    internal val carrierInfoEnabled: Boolean get() = !hasToggle("carrier_info_disabled")

    internal val isLogMessageDeduplicatorEnabled: Boolean get() = !hasToggle("log_message_deduplicator_disabled")

    internal val isLogMessageDeduplicatorStatusEnabled: Boolean get() = hasToggle("log_message_deduplicator_status")

    internal val isUseSettingsPlacementsEnabled: Boolean get() = !hasToggle("use_settings_placements_disabled")

    internal val isInstanceCachingX3MOnlyEnabled: Boolean get() = !hasToggle("instance_caching_x3m_only_disabled")

    internal val isInstanceSoftTimeoutEnabled: Boolean get() = !hasToggle("instance_soft_timeout_disabled")

    internal val forceTestDevice: Boolean get() = hasToggle("xmediator_force_test_device")

    /**
     * Also requires isDebuggerSuiteEnabled, so xmediator_debugger_suite_disabled turns live
     * testing off as well.
     */
    internal val liveTestingEnabled: Boolean get() = !hasToggle("xmediator_live_testing_disabled") && isDebuggerSuiteEnabled

    internal val mediationAdapterConfigurationEnabled: Boolean get() = !hasToggle("mediation_adapter_configuration_disabled")

    internal val isMetaViaAdMobDebugEnabled: Boolean get() = hasToggle("xmediator_is_meta_via_admob_debug_enabled")

    internal val filterSkippedClientBids: Boolean get() = !hasToggle("filter_skipped_client_bids_disabled")

    internal val viewabilityObstructionDisabled: Boolean
        get() = hasToggle("banner_viewability_obstructed_disabled")

    internal val viewabilityTransparencyDisabled: Boolean
        get() = hasToggle("banner_viewability_transparency_disabled")

    internal val viewabilityTransparencyRestrictiveEnabled: Boolean
        get() = hasToggle("banner_viewability_restrictive_transparency")

    /**
     * Read on every count that observeConsent collects.
     */
    internal val isCleanSavedIsChildDirectedEnabled: Boolean
        get() = hasToggle("xmediator_clean_saved_is_child_directed_enabled")

    internal val retryTimeSupplierSingleIncrementEnabled: Boolean get() = hasToggle("retry_time_supplier_single_increment_enabled")

    internal val gdprAppliesByEconomicAreaEnabled: Boolean get() = !hasToggle("gdprapplies_by_economicarea_disabled")
    internal val hasConsentByHasUserConsentEnabled: Boolean get() = !hasToggle("hasconsent_by_hasuserconsent_disabled")

    internal val isDebuggerSuiteEnabled: Boolean get() = !hasToggle("xmediator_debugger_suite_disabled")

    internal val isDebuggerSuiteShakeDetectionEnabled: Boolean get() = !hasToggle("xmediator_debugger_suite_shake_detection_disabled")

    internal val isFormatterReplaceNewLinesEnabled: Boolean get() = !hasToggle("logger_formatter_replace_new_lines_disabled")

    /**
     * Shares its name with the second check in isAdCacheReimplementationEnabled.
     */
    internal val isAdapterLoadInfoProviderEnabled: Boolean get() = hasToggle("adapter_load_info_provider")

    internal val isBannerBlockDescendantsFocusabilityEnabled: Boolean
        get() = !hasToggle("xmediator_banner_block_descendants_focusability_disabled")

    internal val isBannerManualLoadForceAutorefreshEnabled: Boolean get() = hasToggle("banner_manual_load_force_autorefresh")

    internal val isAllowBannerDisableAutorefresh get() = hasToggle("xmediator_allow_banner_disable_autorefresh")

    internal val isNativeAdsEnabled: Boolean get() = hasToggle("native_ads")

    internal val isNativeAdsForceRefreshAwaitImpressionEnabled: Boolean
        get() = !hasToggle("native_ads_force_refresh_await_impression_disabled")

    internal val isNativeAdsForceRefreshOnPresentEnabled: Boolean
        get() = !hasToggle("native_ads_force_refresh_on_present_disabled")

    internal val isPopulateExtrasEnabled: Boolean get() = hasToggle("xmediator_populate_extras_enabled")

    internal val isTrackCreativeTypeEnabled: Boolean get() = hasToggle("track_creative_type")

    /**
     * The network name is lowercased with Locale.ENGLISH, so the built flag name does not change
     * with the device locale. Example: "MyNet" with "banner" is enabled by
     * xmediator_all_networks_sdk_banner_impression_enabled or by
     * xmediator_mynet_sdk_banner_impression_enabled, unless
     * xmediator_mynet_sdk_banner_impression_disabled is set. The per-network disable flag wins
     * over the all-networks flag.
     */
    private fun isImpressionTrackingEnabled(networkName: String?, adType: String): Boolean {
        // A null network name means no flag name can be built, so tracking is off.
        if (networkName == null) return false
        val normalizedNetworkName = networkName.lowercase(Locale.ENGLISH)
        return (hasToggle("xmediator_all_networks_sdk_${adType}_impression_enabled") ||
            hasToggle("xmediator_${normalizedNetworkName}_sdk_${adType}_impression_enabled")) &&
            !hasToggle("xmediator_${normalizedNetworkName}_sdk_${adType}_impression_disabled")
    }

    /**
     * Passes "banner" as the ad type, so the flags checked have the form
     * xmediator_<network>_sdk_banner_impression_enabled.
     */
    internal fun trackNetworkSdkBannerImpressionEnabled(networkName: String?): Boolean =
        isImpressionTrackingEnabled(networkName, "banner")

    /**
     * Passes "fullscreen" as the ad type, so banner and fullscreen tracking are switched
     * independently.
     */
    internal fun trackNetworkSdkFullscreenImpressionEnabled(networkName: String?): Boolean =
        isImpressionTrackingEnabled(networkName, "fullscreen")

    /**
     * Works like isImpressionTrackingEnabled but has no per-network disable flag. For example,
     * "MyNet" is enabled by autorefresh_all_networks_sdk_enabled or by
     * autorefresh_mynet_sdk_enabled, and a null name gives false.
     */
    fun autorefreshNetworkSdkEnabled(networkName: String?): Boolean {
        if (networkName == null) return false
        val normalizedNetworkName = networkName.lowercase(Locale.ENGLISH)
        return hasToggle("autorefresh_all_networks_sdk_enabled") ||
            hasToggle("autorefresh_${normalizedNetworkName}_sdk_enabled")
    }

    /**
     * Picks one level from all remote_level_ flags: it strips the prefix, drops suffixes that
     * Level.fromStringOrNull cannot parse, sorts with LevelComparator and takes the first. Each
     * remote_category_ suffix then becomes a Category mapped to that level. Example:
     * remote_level_L plus remote_category_a and remote_category_b gives a map from Category("a")
     * and Category("b") to the level parsed from "L".
     */
    internal fun extractLoggerCategories(): Map<Category, Level> {
        val level = all
            .asSequence()
            .filter(::isRemoteLevelToggle)
            .map(::stripRemoteLevelPrefix)
            .mapNotNull(::toLevelOrNull)
            .sortedWith(LevelComparator())
            .firstOrNull() ?: Level.NONE

        // With no parsable level, or with Level.NONE chosen, category flags are ignored and the
        // map is empty.
        if(level == Level.NONE){
            return emptyMap()
        }

        // Reads all a second time, so a setter running between the two reads can make the
        // categories come from a different set than the level.
        val categories = all
            .asSequence()
            .filter(::isRemoteCategoryToggle)
            .map(::stripRemoteCategoryPrefix)
            .map(::Category)
            .toList()

        // Every category gets the same single level. Per-category levels cannot be expressed with
        // these flags.
        return categories.associateWith { level }
    }
}

/**
 * Kept as a named top-level function so it can be passed as a function reference in the sequence
 * chain.
 */
private fun toLevelOrNull(toggle: String): Level? = Level.fromStringOrNull(toggle)

/**
 * Called only after isRemoteLevelToggle, so the prefix is always present. removePrefix would
 * return the string unchanged if it were not.
 */
private fun stripRemoteLevelPrefix(toggle: String) = toggle.removePrefix("remote_level_")

private fun isRemoteLevelToggle(it: String) = it.startsWith("remote_level_")

/**
 * Called only after isRemoteCategoryToggle. The remaining suffix is passed unchanged to the
 * Category constructor.
 */
private fun stripRemoteCategoryPrefix(toggle: String) = toggle.removePrefix("remote_category_")

private fun isRemoteCategoryToggle(it: String) = it.startsWith("remote_category_")
