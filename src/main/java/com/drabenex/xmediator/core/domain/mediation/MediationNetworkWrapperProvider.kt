/*
 * Maps an adapter class name to a MediationNetworkWrapper. The wrapper is built through
 * ReflectionAdapterFactory and then memoized per name. Every wrapper gets the same shared
 * initializer and MediationNetworks registry. Callers asking for the same name get the same
 * wrapper instance.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.infrastructure.providers.ReflectionAdapterFactory

/** Gives the wrapper of the network adapter with the given class name. */
interface MediationNetworkWrapperProvider {
    fun provide(className: String): Either<AdapterLoadError, MediationNetworkWrapper>
}

/**
 * Keeps one wrapper per class name, so a network started at init is the same one the waterfall loads
 * from. A class that cannot be instantiated is not cached and is tried again on the next call.
 */
internal class CachingMediationNetworkWrapperProvider(
    private val adapterFactory: ReflectionAdapterFactory,
    private val initializer: MediationNetworkInitializer,
    private val mediationNetworks: MediationNetworks,
) : MediationNetworkWrapperProvider {

    /**
     * A plain HashMap is enough because it is only read and written inside the synchronized
     * provide.
     */
    private val wrappers = HashMap<String, MediationNetworkWrapper>()

    @Synchronized
    override fun provide(className: String): Either<AdapterLoadError, MediationNetworkWrapper> {
        // On a cache hit the method returns early, so a second provide("X") gives back the same
        // object without touching the factory.
        wrappers[className]?.let { return success(it) }
        // Only a success is stored. A failure passes through onSuccess untouched, so the name
        // stays absent and the next call retries the load.
        return adapterFactory.loadAdapter(className)
            .map { MediationNetworkWrapper(className, it, initializer, mediationNetworks) }
            .onSuccess { wrappers[className] = it }
    }
}
