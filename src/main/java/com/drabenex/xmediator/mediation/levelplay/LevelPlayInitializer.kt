/*
 * Initializes the LevelPlay SDK and reports whether it is already initialized. The public
 * initialize parses raw params into LevelPlayInitParams and, only on success, runs a fixed
 * sequence. That sequence is an SDK presence check, reading toggles, consent setup,
 * impression-data registration, an optional test suite, LevelPlay.init and finally user segment
 * configuration. The LevelPlay.init step suspends until InitializeSdkListener resumes the
 * continuation. An Either.Error at any step stops the sequence and is returned unchanged.
 * lastAppKey is the state that isInitialized reads, and updateUserId can be called on its own at
 * any time.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.levelplay.utils.AdapterDisabler
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

internal object LevelPlayInitializer {

    /**
     * App key that isInitialized compares against the requested one: null is reported as not
     * initialized, and a different non-null key is reported as a reinitialization error.
     */
    internal var lastAppKey: String? = null

    private suspend fun initLevelPlay(
        initParams: LevelPlayInitParams,
        activity: WeakReference<Activity>,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> {

        // Returns the checker's error before any LevelPlay call is made, so none of the setup
        // below runs when the check fails.
        when (val checkResult = IronSourceSdkInitChecker.checkInit(this::class.java)) {
            is Either.Error -> return error(checkResult.error)
            is Either.Success -> Unit
        }

        XMediatorLogger.info(debugCategory) {
            "Initializing SDK with params: $initParams"
        }

        // Must run before setTestSuite, which reads enableIntegrationTestSuite from the toggles
        // filled here.
        LevelPlayToggles.readFrom(initParams, applicationContext)

        // Consent is applied ahead of the LevelPlay.init call made further down in
        // initializeLevelPlaySdk.
        LevelPlayConsentUtils.setupConsentBeforeInit(initParams.consent)

        LevelPlayImpressionDataHandler.register()

        setTestSuite(applicationContext)

        // Suspends until the init listener resumes the continuation; an error returns at once and
        // skips segment configuration.
        val isInitialized =
            when (
                val initResult = initializeLevelPlaySdk(
                    coroutineContext,
                    applicationContext,
                    initParams,
                    activity
                )
            ) {
                is Either.Error -> return error(initResult.error)
                is Either.Success -> initResult.value
            }

        // Segment properties are applied only after init has succeeded.
        LevelPlaySegmentSetter.configure(initParams.userCustomProperties)

        return success(isInitialized)
    }

    private fun setTestSuite(applicationContext: Context) {
        if (LevelPlayToggles.enableIntegrationTestSuite) {
            LevelPlay.validateIntegration(applicationContext)
            LevelPlay.setMetaData("is_test_suite", "enable")
        }
    }

    private suspend fun initializeLevelPlaySdk(
        coroutineContext: CoroutineContext,
        applicationContext: Context,
        initParams: LevelPlayInitParams,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // wrapCallback passes the SafeContinuation to the block as it and suspends until it is
        // resumed; adapters are disabled before LevelPlay.init is started.
        return wrapCallback(coroutineContext) {
            disableAdapters(initParams)

            // Uses the activity if it has not been collected, otherwise falls back to the
            // application context.
            initializeSdk(
                context = activity.get() ?: applicationContext,
                appKey = initParams.appKey,
                userId = initParams.userId,
                safeContinuation = it
            )
        }
    }

    private fun initializeSdk(
        context: Context,
        appKey: String,
        userId: String?,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        val builder = LevelPlayInitRequest.Builder(appKey)

        // A non-null userId is set both as the dynamic user id and on the init request; a null
        // userId leaves both unset.
        if (userId != null) {
            LevelPlay.setDynamicUserId(userId)
            builder.withUserId(userId)
        }

        // The listener gets the continuation to resume and the app key being initialized.
        LevelPlay.init(
            context,
            builder.build(),
            InitializeSdkListener(
                safeContinuation,
                appKey,
            )
        )
    }

    fun updateUserId(userId: String) {
        XMediatorLogger.debug(debugCategory) { "Updating user id to: $userId" }
        LevelPlay.setDynamicUserId(userId)
    }

    fun isInitialized(
        initParams: LevelPlayInitParams
    ): Either<AdapterLoadError, Boolean> {
        // For example, lastAppKey "A" with requested key "A" gives success(true), with "B" gives
        // ReInitialization, and a null lastAppKey gives success(false) for any key.
        if (lastAppKey?.takeIf { it != initParams.appKey } != null) {
            return error(AdapterLoadError.ReInitialization)
        }
        return success(lastAppKey != null)
    }

    /**
     * A parameter parsing error is returned without any call to the SDK.
     */
    suspend fun initialize(
        params: Map<String, Any>,
        activity: WeakReference<Activity>,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> =
        LevelPlayInitParams.createFrom(params)
            .flatMap { initParams ->
                initLevelPlay(
                    initParams,
                    activity,
                    applicationContext
                )
            }

    private fun disableAdapters(params: LevelPlayInitParams) {
        // Both conditions must hold; otherwise the disabling step is skipped.
        if (params.adaptersCanBeDisabled && params.adaptersDisabled != null) {
            XMediatorLogger.debug(Category.levelPlay) {
                "disabling adapters: ${params.adaptersDisabled}"
            }

            AdapterDisabler.disableAdapters(params.adaptersDisabled)
        }
    }
}
