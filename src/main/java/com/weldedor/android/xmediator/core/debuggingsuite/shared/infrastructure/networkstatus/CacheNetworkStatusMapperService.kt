/*
 * Wraps another NetworkStatusMapperService and caches its result together with the statuses from
 * every extra provider. The cache is reused while the partner list holds the same entries, and all
 * work runs on the background dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val networkStatusProviders: List<NetworkStatusProvider>,
    private val coroutineDispatchers: CoroutineDispatchers,
) : NetworkStatusMapperService {
    private var lastPartners: List<AdapterConfig> = emptyList()
    private var cachedNetworkStatuses: List<NetworkStatus> = emptyList()

    override suspend fun toNetworksStatus(partners: List<AdapterConfig>): List<NetworkStatus> =
        withContext(coroutineDispatchers.background) {
            // Before any call, lastPartners and the cache are both empty, so an empty partner list
            // returns the empty cache without asking the mapper or the providers.
            if (areSaved(partners)) return@withContext cachedNetworkStatuses

            val extraAdapterStatuses = networkStatusProviders.flatMap { provider ->
                provider.provideFor(partners)
            }

            cachedNetworkStatuses = networkStatusMapperService.toNetworksStatus(partners) + extraAdapterStatuses
            lastPartners = partners

            cachedNetworkStatuses
        }

    // Same partners as the cached ones, ignoring order
    private fun areSaved(partners: List<AdapterConfig>) =
        if (lastPartners.size != partners.size) false
        else {
            val remainingStatuses = partners.toMutableList()
            // Multiset comparison: each cached partner must remove one equal entry from a copy, so
            // [A,B] against [B,A] matches, while [A,A] against [A,B] fails on the second A.
            lastPartners.all { remainingStatuses.remove(it) }
        }

}
