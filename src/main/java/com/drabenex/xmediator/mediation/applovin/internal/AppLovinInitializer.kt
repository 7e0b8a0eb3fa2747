/*
 * Starts the AppLovin SDK, applies its settings and forwards privacy flags from a params map.
 * initializeLocked is the path that actually starts the SDK. It checks the new params against the
 * stored ones and records them and the application context. Then, under a mutex, it builds an
 * initialization configuration and suspends until AppLovin's callback sets sdkInitialized.
 * initialize is a synchronous check that applies settings and reports whether the SDK is ready,
 * warning about a key mismatch or initialization done elsewhere. Both paths read the shared
 * mutable state (currentParams, sdkInitialized, logTag, applicationContext), so re-initialization
 * checks depend on initializeLocked having stored currentParams first.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.content.Context

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object AppLovinInitializer {
    /**
     * Serializes initializeAsync so concurrent initializeLocked callers never run AppLovin
     * initialization at the same time; the validation and state writes before it happen outside
     * the lock.
     */
    private val initMutex = Mutex()

    private fun initMessage() = "Init Applovin Sdk"
    private fun userIdMessage(userId: String) = "Updating user id to: $userId"
    private fun initializedMessage(configuration: AppLovinSdkConfiguration) =
        "Applovin Sdk initialized with config: $configuration"

    private fun possiblyInitializedMessage() = "Sdk was possibly initialized outside of X3M."
    private fun sdkKeyMismatchMessage(sdk: AppLovinSdk, params: AppLovinInitParams) =
        "Sdk was initialized with key: ${sdk.sdkKey} so current key: ${params.sdkKey} will not be used."
    private fun doNotSellMessage(value: Boolean) =
        "Setting setDoNotSell with value: $value"


    private fun disableB2bMessage(params: AppLovinInitParams) =
        "Disabling B2B ad units: ${params.disableB2BAdUnitsString}"

    private fun initAdUnitsMessage(params: AppLovinInitParams) =
        "Init ad units: ${params.initializationAdUnits}"

    /**
     * Set only by initializeLocked; compared in validateReInitialization and read by applySettings
     * for creative debugger mode, so before the first initializeLocked the debugger stays off.
     */
    internal var currentParams: AppLovinInitParams? = null
    /**
     * Replaced with the params' logging category by initialize; setUserId logs with whatever value
     * is current.
     */
    private var logTag: Category = LogTags.appLovin

    // Application context seen at init: MAX ads are created with a context.
    lateinit var applicationContext: Context
        private set

    /**
     * Returns a ReInitialization error when validation fails, otherwise success carrying
     * readiness. With userSdkInitializedFlagDisabled the answer is only this object's own
     * sdkInitialized flag; otherwise it is the SDK's isInitialized, which can be true after
     * initialization outside this class.
     */
    fun initialize(context: Context, params: AppLovinInitParams): Either<AdapterLoadError, Boolean> =
        validateReInitialization(params)?.let { error(it) } ?: run {
            logTag = params.categoryLogging
            applicationContext = context.applicationContext

            val sdk = AppLovinSdk.getInstance(context)

            sdk.applySettings(params)

            if (params.userSdkInitializedFlagDisabled) {
                success(sdkInitialized)
            } else {
                // A null sdkKey means the SDK has no key yet, so no warning; a different non-null
                // key is only warned about, not rejected.
                if (sdk.sdkKey != null && sdk.sdkKey != params.sdkKey) {
                    XMediatorLogger.warning(logTag) {
                        sdkKeyMismatchMessage(sdk, params)
                    }
                }

                // The SDK reports ready although this object's callback never fired, so something
                // else initialized it.
                if (!sdkInitialized && sdk.isInitialized) {
                    XMediatorLogger.warning(logTag) { possiblyInitializedMessage() }
                }

                success(sdk.isInitialized)
            }
        }

    // A second init with another SDK key or mediation provider is rejected unless validation is bypassed.
    private fun validateReInitialization(params: AppLovinInitParams): AdapterLoadError.ReInitialization? {
        if (!params.enableByPassInitValidation) {
            // With no stored params, because initializeLocked has not run, any params pass.
            currentParams?.let {
                if (it.sdkKey != params.sdkKey) return AdapterLoadError.ReInitialization

                if (it.mediationName != params.mediationName) return AdapterLoadError.ReInitialization
            }
        }
        return null
    }

    /**
     * Becomes true only inside AppLovin's initialize callback; it gates the B2B extra parameter in
     * applySettings and the readiness answer of initialize.
     */
    private var sdkInitialized = false

    private suspend fun buildConfiguration(
        context: Context,
        params: AppLovinInitParams
    ): AppLovinSdkInitializationConfiguration = AppLovinSdkInitializationConfiguration.builder(params.sdkKey, context)
        .setMediationProvider(params.mediationName)
        .setTestDeviceAdvertisingIds(fetchTestDeviceIds(context, params.isTest))
        .apply {
            params.versionName?.let { setPluginVersion(it) }
            params.initializationAdUnits?.let {
                // Preset ad units need both a non-null list and the toggle; with either missing
                // they stay unset.
                if (params.enableInitAdUnitsToggle) {
                    XMediatorLogger.debug(params.categoryLogging) { initAdUnitsMessage(params) }
                    setAdUnitIds(it.toList())
                }
            }
        }
        .build()

    private suspend fun fetchTestDeviceIds(
        context: Context,
        enabled: Boolean
    ): List<String?> = if (enabled) {
        // The advertising id lookup must not run on the main thread, so it uses the IO dispatcher;
        // in test mode that id is the only test device id, and a null id goes into the list as is.
        val advertisingId = withContext(Dispatchers.IO) {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        }
        listOf(advertisingId)
    } else {
        emptyList()
    }

    private suspend fun initializeAsync(context: Context, params: AppLovinInitParams): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(params.categoryLogging) { initMessage() }

        val configuration = buildConfiguration(context, params)
        val sdk = AppLovinSdk.getInstance(context)
        // The result comes from the continuation handed to initializeSdk, which resumes it with
        // success(Unit) once AppLovin calls back.
        return wrapCallback(coroutineContext) { continuation ->
            sdk.initializeSdk(configuration, params, continuation)
        }
    }

    private fun AppLovinSdk.initializeSdk(
        configuration: AppLovinSdkInitializationConfiguration,
        params: AppLovinInitParams,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        initialize(configuration) {
            // Set before resuming, so code continuing after the suspension already sees the SDK as
            // initialized.
            sdkInitialized = true

            XMediatorLogger.info(params.categoryLogging) { initializedMessage(it) }

            continuation.resume(success(Unit))
        }
    }

    private fun AppLovinSdk.applySettings(params: AppLovinInitParams) {
        if (params.enableBlackScreenFixes) {
            settings.setExtraParameter("enable_black_screen_fixes", "true")
        }

        // The B2B extra parameter is applied only before this object's first completed
        // initialization, and only when the toggle is on and the string is non-null.
        if (!sdkInitialized) {
            if (params.disableB2BAdUnitsToggle) {
                params.disableB2BAdUnitsString?.let {
                    XMediatorLogger.debug(params.categoryLogging) { disableB2bMessage(params) }
                    settings.setExtraParameter("disable_b2b_ad_unit_ids", it)
                }
            }
        }

        // Uses the stored params, not the argument, so the creative debugger follows the isTest of
        // the last initializeLocked call.
        settings.setCreativeDebuggerEnabled(currentParams?.isTest ?: false)
        settings.setVerboseLogging(params.isVerbose)
        settings.setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(false)
        // A null userId keeps any identifier set earlier, for example by setUserId.
        params.userId?.let { settings.setUserIdentifier(it) }
    }

    suspend fun initializeLocked(context: Context, params: AppLovinInitParams): Either<AdapterLoadError, Unit> =
        validateReInitialization(params)?.let { error(it) } ?: run {
            // currentParams is stored before waiting on the mutex, so a concurrent caller with a
            // different key or mediation name is rejected even while this one is still waiting or
            // running.
            currentParams = params
            applicationContext = context.applicationContext

            initMutex.withLock {
                initializeAsync(context, params)
            }
        }

    /**
     * Unlike initialize, this validates and records nothing; it only overwrites the SDK's user
     * identifier.
     */
    fun setUserId(context: Activity, userId: String) {
        XMediatorLogger.debug(logTag) { userIdMessage(userId) }
        AppLovinSdk.getInstance(context).settings.setUserIdentifier(userId)
    }

    fun validateChildDirected(params: Map<String, Any?>): Either<AdapterLoadError, Unit> =
        if (params["com_weldedor_xmediator_is_child_directed"]?.toString()?.toBoolean() == true) {
            error(AdapterLoadError.RequestFailed(100200, "coppa_not_supported", "Is child directed set to true but not supported by the network"))
        } else {
            success(Unit)
        }

    fun applyDoNotSell(params: Map<String, Any?>, context: Context, category: Category) {
        // Consent is applied before do-not-sell; a do_not_sell value that is not an actual
        // Boolean, such as the string "true", is ignored, unlike the child-directed flag.
        AppLovinConsentHelper.applyConsent(params, context, category)
        (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)?.let {
            XMediatorLogger.debug(category) {
                doNotSellMessage(it)
            }
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }
}
