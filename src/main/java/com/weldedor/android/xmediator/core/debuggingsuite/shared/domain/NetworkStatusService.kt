/*
 * Reads the partners held in the network repository and maps them to statuses through
 * NetworkStatusMapperService. The whole step runs on the background dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import kotlinx.coroutines.withContext

/** Status of every partner network received with the SDK initialization. */
internal class NetworkStatusService(
    private val networkRepository: X3MNetworkRepository,
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val coroutineDispatchers: CoroutineDispatchers,
) {
    suspend fun getNetworksStatus(): List<NetworkStatus> =
        withContext(coroutineDispatchers.background) {
            // Partners are read inside the background context, so the repository read also runs
            // off the caller's thread.
            networkStatusMapperService.toNetworksStatus(networkRepository.getPartners())
        }
}
