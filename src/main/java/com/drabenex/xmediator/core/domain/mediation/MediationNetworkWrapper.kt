/*
 * Wraps one network adapter behind MediationLoader. init starts the network once under a mutex
 * and, on success, registers it in MediationNetworks under its class name. Every load method
 * enriches the params with the initializer's consent and user settings, then asks the network for
 * a format adapter. A class that is only an InitializableNetwork, and not a MediationNetwork,
 * fails every load with InvalidConfiguration and is never registered.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One network adapter found by class name: started once, then asked for one ad adapter per load.
 * Once started it is registered under its class name, so settings changes reach it.
 */
class MediationNetworkWrapper(
    private val className: String,
    internal val network: InitializableNetwork,
    private val initializer: MediationNetworkInitializer,
    private val mediationNetworks: MediationNetworks,
) : MediationLoader {

    /**
     * Serializes init, so two callers cannot start the network at the same time.
     */
    private val initMutex = Mutex()

    /**
     * Set only inside the lock after a successful start. A failure leaves it false, so the next
     * init tries again.
     */
    @Volatile
    private var initialized = false

    /** Concurrent calls wait for the first; after a success the network is not started again. */
    suspend fun init(
        request: InitializationRequest,
        application: Application,
        activity: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Unit> = initMutex.withLock {
        // A call after a success returns immediately without touching the network.
        if (initialized) return@withLock success(Unit)
        // The activity is rewrapped because the initializer expects WeakReference<Activity>. A
        // cleared reference stays cleared.
        initializer.initialize(network, request.name, request.params, application, WeakReference<Activity>(activity.get()))
            .onSuccess {
                initialized = true
                // Registration runs once, right after the first success, because later calls
                // return before reaching it.
                mediationNetwork()?.let { mediationNetworks.add(className, it) }
            }
    }

    override suspend fun initializeAdapter(
        request: InitializationRequest,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> = init(request, application, WeakReference<Activity?>(activity.get()))

    override suspend fun loadBanner(
        size: Banner.Size,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetwork()?.createBannerAdapter(size, initializer.enrich(params), application, activity)
            ?: error(AdapterLoadError.InvalidConfiguration)

    override suspend fun loadInterstitial(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetwork()?.createInterstitialAdapter(initializer.enrich(params), application, activity)
            ?: error(AdapterLoadError.InvalidConfiguration)

    override suspend fun loadRewarded(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetwork()?.createRewardedAdapter(initializer.enrich(params), application, activity)
            ?: error(AdapterLoadError.InvalidConfiguration)

    override suspend fun loadNative(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetwork()?.createNativeAdapter(initializer.enrich(params), application, activity)
            ?: error(AdapterLoadError.InvalidConfiguration)

    /** App open instances load through loadDefault (DefaultLoadStrategy): the network's app open adapter. */
    override suspend fun loadDefault(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> =
        mediationNetwork()?.createAppOpenAdapter(initializer.enrich(params), application, activity)
            ?: error(AdapterLoadError.InvalidConfiguration)

    /** A class that can only be initialized (e.g. a bidder-only network) cannot load ads. */
    private fun mediationNetwork(): MediationNetwork? = network as? MediationNetwork
}
