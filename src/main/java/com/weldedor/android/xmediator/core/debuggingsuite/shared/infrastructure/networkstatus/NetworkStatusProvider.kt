/*
 * Supplies extra network statuses for a partner list; CacheNetworkStatusMapperService appends
 * every provider's results to the mapped ones.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal interface NetworkStatusProvider {
    suspend fun provideFor(partners: List<AdapterConfig>): List<NetworkStatus>
}
