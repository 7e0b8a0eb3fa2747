/*
 * Runs one waterfall instance load and reports its outcome to a WaterfallResultListener. load
 * chains network lookup, adapter initialization, configuration update and adapter creation as
 * Either steps, then waits on the main dispatcher for the adapter's callback. cancel may run
 * concurrently. A synchronized reported flag lets whichever comes first (success, failure or
 * cancellation) reach the listener and silences the rest.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterUpdateService
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingMemory
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Loads one waterfall instance: finds its network by class name, starts it, creates the ad adapter
 * for the ad type and loads it. load() returns once the adapter answered; the outcome (or the
 * cancellation, when the load job is cancelled first) is reported exactly once to the listener.
 */
internal class AdapterLoadable(
    private val appKey: String,
    private val mediationProvider: CachingMediationNetworkWrapperProvider,
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
    private val activityWeakRef: WeakReference<Activity>,
    private val adapterLoader: AdapterLoader,
    private val timeProvider: TimeProvider,
    @Suppress("unused") private val mediationRepository: MediationNetworkMappingService,
    private val mediationConfig: MediationAdapterUpdateService,
) : WaterfallLoadable {

    /**
     * Set by load. cancel returns early while listener is null, and listener is assigned after
     * instance, so cancel never reads it unset.
     */
    private lateinit var instance: WaterfallInstanceResolutionInfo
    private var listener: WaterfallResultListener? = null
    /**
     * Set on the main dispatcher once creation succeeds, so cancel can detach and destroy it; it
     * stays null while the network is still being set up.
     */
    private var adapter: Loadable? = null
    private var startTime = 0L

    /**
     * Together with the synchronized markReported, this makes the first-reporter check atomic
     * across the adapter callbacks and cancel.
     */
    @Volatile
    private var reported = false

    override suspend fun load(instance: WaterfallInstanceResolutionInfo, listener: WaterfallResultListener) {
        this.instance = instance
        this.listener = listener
        // Taken before network setup, so the reported elapsed time also covers initialization and
        // adapter creation.
        startTime = timeProvider.now()
        val configuration = instance.adapterConfiguration
        XMediatorLogger.debug(Category.waterfall) { "($appKey) Loading ${configuration.name} (iid: ${configuration.id})" }
        val request = InitializationRequest(configuration.classname, configuration.name, configuration.params)
        // Each flatMap runs only after a success. The first Either.Error ends the chain and is
        // reported as the load failure.
        val created = mediationProvider.provide(configuration.classname).flatMap { network ->
            network.initializeAdapter(request, application, activityWeakRef).flatMap {
                // The network gets the latest user settings before it creates the ad.
                mediationConfig.updateAdapter(configuration.classname)
                adapterLoader.loadAdapter(network, configuration, application, activityWeakRef)
            }
        }
        // A creation error is reported at once without switching to main. A success suspends until
        // the adapter calls back.
        when (created) {
            is Either.Error -> reportFailure(created.error)
            is Either.Success -> awaitLoad(created.value)
        }
    }

    /** A load that never started has nothing to cancel or report. */
    override suspend fun cancel() {
        val listener = listener ?: return
        // If a result was already reported, cancel does nothing; otherwise it claims the report,
        // and later adapter callbacks are dropped.
        if (!markReported()) return
        // NonCancellable lets the cleanup finish even when the cancelling coroutine is itself
        // cancelled, and the adapter calls run on main.
        withContext(NonCancellable + dispatchers.main) {
            adapter?.let {
                // The listener is detached before destroy, so late adapter callbacks cannot report
                // or resume.
                it.loadListener = null
                it.destroy()
            }
        }
        // Reported as a Skipped error carrying the time elapsed so far.
        listener.onCancelled(LoadResult2.Failure(elapsed(), AdapterLoadError.Skipped("cancelled"), instance))
    }

    private suspend fun awaitLoad(loadable: Loadable) = withContext(dispatchers.main) {
        adapter = loadable
        // Keeps load suspended until a callback resumes it. If the load job is cancelled first,
        // the coroutine ends with cancellation instead.
        suspendCancellableCoroutine { continuation ->
            loadable.loadListener = object : LoadableListener {
                override fun onLoaded(info: AdapterLoadInfo) {
                    // Success is reported only if nothing was reported yet, with the network
                    // mapping looked up at that moment.
                    if (markReported()) {
                        listener?.onSuccess(LoadResult2.Success(elapsed(), loadable, info, instance, mapping()))
                    }
                    // The isActive check prevents a second callback from resuming the continuation
                    // again, which would throw.
                    if (continuation.isActive) continuation.resume(Unit)
                }

                override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
                    reportFailure(adapterLoadError)
                    if (continuation.isActive) continuation.resume(Unit)
                }
            }
            // The listener is attached before load starts, so even an immediate callback is
            // caught.
            loadable.load()
        }
    }

    private fun reportFailure(error: AdapterLoadError) {
        if (markReported()) listener?.onFailure(LoadResult2.Failure(elapsed(), error, instance))
    }

    @Synchronized
    private fun markReported(): Boolean = !reported.also { reported = true }

    /**
     * For example, a load started at 1000 ms with a callback at 1350 ms reports 350 ms.
     */
    private fun elapsed() = Duration2.fromMillis(timeProvider.now() - startTime)

    /** Names the instance's mediation is known by; instances without a mapping pass names through. */
    private fun mapping() = MediationNetworkMappingMemory.mappings[instance.adapterConfiguration.mediationKey.value]
        ?: InstanceInitializationInfo(null, null)
}
