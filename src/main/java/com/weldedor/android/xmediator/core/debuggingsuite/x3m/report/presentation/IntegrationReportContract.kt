/*
 * Defines what the X3M integration report screen reads: app details, network statuses and share
 * text. The view model remembers the latest values it saw and builds a share text from them; the
 * other implementation reports nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach

internal interface IntegrationReportContract {
    val appDetails: Flow<AppDetails?>
    /** Null while the SDK is not initialized or after its initialization failed. */
    val networks: Flow<List<NetworkStatus>?>
    val shareText: Flow<String>
    fun onShareClicked()
    fun onCleared()
}

internal class X3MIntegrationReportViewModel(getNetworksInfo: GetNetworksInfo) : IntegrationReportContract {
    /**
     * These are set only as the flows below are collected, so before any collection onShareClicked
     * works with null values.
     */
    private var lastAppDetails: AppDetails? = null
    private var lastNetworks: List<NetworkStatus>? = null
    /**
     * With no collector, an emitted text is lost. With a slow collector, a second text arriving
     * while one is still buffered is dropped.
     */
    private val shareTexts = MutableSharedFlow<String>(extraBufferCapacity = 1)

    override val appDetails: Flow<AppDetails?> = getNetworksInfo.appDetails().onEach { lastAppDetails = it }
    override val networks: Flow<List<NetworkStatus>?> = getNetworksInfo.execute().onEach { lastNetworks = it }
    override val shareText: Flow<String> = shareTexts

    override fun onShareClicked() {
        val networkLines = lastNetworks.orEmpty().map { status ->
            when (status) {
                is NetworkStatus.Successful -> "${status.adapterName}: adapter ${status.adapterVersion}, sdk ${status.partnerVersion}"
                is NetworkStatus.MissingAdapter -> "${status.adapterName}: missing adapter"
            }
        }
        // The first line is the app details' toString, followed by one line per network; for
        // example, a missing adapter named A gives "A: missing adapter". With no networks, only
        // the first line remains.
        shareTexts.tryEmit((listOf(lastAppDetails.toString()) + networkLines).joinToString("\n"))
    }

    override fun onCleared() = Unit
}

/** Used without an app key: nothing to report, and the integrations read as not initialized. */
internal class X3MIntegrationReportNotInitialized : IntegrationReportContract {
    override val appDetails: Flow<AppDetails?> = flowOf(null)
    override val networks: Flow<List<NetworkStatus>?> = flowOf(null)
    override val shareText: Flow<String> = emptyFlow()
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
}
