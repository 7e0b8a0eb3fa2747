/*
 * Initializes the Google Mobile Ads SDK at most once and reports the outcome as an Either.
 * initializeOnce checks the flag under a mutex and otherwise bridges the callback-based
 * MobileAds.initialize into a suspending call through wrapCallback; the SDK callback reaches
 * onInitialized, which sets the flag, logs the adapter status map and resumes with success.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Handles Google Mobile Ads SDK initialization, guarded by a mutex.
 */
internal object MobileAdsInitializer {
    /**
     * The lock stays held until wrapCallback returns, so concurrent callers run the initialized
     * check one at a time.
     */
    private val initMutex = Mutex()

    /**
     * Set only from the SDK completion callback and never cleared; readable from outside but not
     * writable.
     */
    var initialized: Boolean = false
        private set

    private var appContextRef: WeakReference<Context> = WeakReference(null)

    fun statusSummary(): String {
        val statusMap = MobileAds.getInitializationStatus()?.adapterStatusMap
            ?.map { "${it.key}=${it.value.initializationState}" }
            ?: emptyList()
        // Two adapters give "[adapterA=READY,adapterB=NOT_READY]"; a null status gives "[]".
        return "Mediation initialization status map: ${statusMap.joinToString(",", "[", "]")}"
    }

    /**
     * Initializes the Mobile Ads SDK once (serialized through [initMutex]).
     */
    suspend fun initializeOnce(
        context: Context,
        params: GoogleAdManagerParams,
    ): Either<AdapterLoadError, Unit> = initMutex.withLock {
        // A call after a finished run returns success without touching the SDK again.
        if (initialized) return@withLock success(Unit)
        appContextRef = WeakReference(context.applicationContext)

        wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            initializeSdk(params, context, continuation)
        }
    }

    private fun initializeSdk(
        params: GoogleAdManagerParams,
        context: Context,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
    ) {
        // Disabling mediation adapter start-up only takes effect before MobileAds.initialize, so
        // this check comes first.
        if (params.adapterInitializationEnabled.not()) {
            MobileAds.disableMediationAdapterInitialization(context)
        }
        MobileAds.initialize(context) { status ->
            onInitialized(continuation, status)
        }
    }

    private fun onInitialized(continuation: SafeContinuation<Either<AdapterLoadError, Unit>>, status: InitializationStatus) {
        initialized = true
        XMediatorLogger.info(GoogleAdsCategories.defaultCategory) { statusSummary() }
        continuation.resume(success(Unit))
    }
}
