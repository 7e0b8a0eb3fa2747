/*
 * Turns the suite's initialization status flow into a flow of network statuses. Statuses are
 * looked up again for every state except SdkNotInitialized and SdkFailed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Network statuses once the SDK initialized; null while it has not, or after it failed. */
internal class GetNetworksInfo(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * map runs the suspend lookup once per emission, so Initializing, SdkSucceeded, Succeeded and
     * Failed all produce a list. For example, SdkNotInitialized followed by SdkSucceeded emits
     * null, then the current statuses.
     */
    fun execute(): Flow<List<NetworkStatus>?> =
        debuggingSuiteRepository.initializationStatus.map { status ->
            if (status == InitializationStatus.SdkNotInitialized || status == InitializationStatus.SdkFailed) null
            else networkStatusService.getNetworksStatus()
        }

    fun appDetails(): Flow<AppDetails?> = debuggingSuiteRepository.appDetails
}
