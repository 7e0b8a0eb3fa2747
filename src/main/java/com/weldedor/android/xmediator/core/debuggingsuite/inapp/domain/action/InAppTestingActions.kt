/*
 * Holds the use cases behind in-app network testing. GetTestableNetworks follows the
 * initialization status and lists the networks whose status is Successful. GetSelectedNetwork
 * returns the stored choice only when it still matches one of those networks. Save and Clear write
 * through SelectedNetworkRepository unchanged.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The network under in-app test. Only used in the X3M scope, and only while that network is still
 * integrated, so a removed adapter never filters every waterfall instance out.
 */
internal class GetSelectedNetwork(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val selectedNetworkRepository: SelectedNetworkRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * Checks run in order: the scope, then the stored name, then whether that name is still a
     * Successful adapter. A stored name that fails the last check stays stored but is reported as
     * null.
     */
    suspend fun execute(): String? {
        // In the Loomit scope nothing is reported, whatever is stored.
        if (debuggingSuiteRepository.isLoomitScope()) return null
        val selectedNetwork = selectedNetworkRepository.get() ?: return null
        // Matches on the exact adapterName. Example: a stored "A" with Successful adapters A and B
        // is returned, while a stored "C" gives null.
        return selectedNetwork.takeIf { name ->
            networkStatusService.getNetworksStatus().any { it is NetworkStatus.Successful && it.adapterName == name }
        }
    }
}

/** Integrated networks, once the SDK initialization has a result; null when it failed or is pending. */
internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * Each initialization status emission queries network statuses again. SdkNotInitialized and
     * SdkFailed give null, and any other status gives the Successful entries, possibly an empty
     * list.
     */
    fun execute(): Flow<List<NetworkStatus.Successful>?> =
        debuggingSuiteRepository.initializationStatus.map { status ->
            if (status == InitializationStatus.SdkNotInitialized || status == InitializationStatus.SdkFailed) null
            else networkStatusService.getNetworksStatus().filterIsInstance<NetworkStatus.Successful>()
        }
}

/**
 * Delegates to the repository with no validation of the name.
 */
internal class SaveSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    suspend fun execute(networkName: String) = selectedNetworkRepository.save(networkName)
}

/**
 * Delegates to the repository; clearing is harmless when nothing is stored.
 */
internal class ClearSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    suspend fun execute() = selectedNetworkRepository.clear()
}
