/*
 * Builds the app info for the debugging screen as a flow. Nothing is emitted until the repository
 * holds non-null app details. After that, every lastError emission produces a fresh AppInfoUI, and
 * a new app details value restarts the error collection. Each emission rereads the advertising ID,
 * pending xIfa, Unity package info, consent and debug settings at that moment.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.initialization.InitializationContext
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.domain.tracking.TrackingDataSource
import com.drabenex.xmediator.core.utils.AdvertisingIdReader
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

internal class GetAppInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: TrackingDataSource,
    private val advertisingIdRetriever: AdvertisingIdReader = AdvertisingIdReader(),
    private val consentRepository: ConsentRepository,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val sessionParamsRepositoryDefault: InitializationContext
) {

    fun execute(): Flow<AppInfoUI> =
        debuggingSuiteRepository.appDetails.filterNotNull().flatMapLatest { appDetails ->
            debuggingSuiteRepository.lastError.map { lastError ->
                val advertisingId = advertisingIdRetriever.read(context)
                val xIfa = xIfaProvider.readPending()
                AppInfoUI(
                    appKey = appDetails.appKey,
                    sdkVersion = "1.140.1",
                    bundleId = appDetails.bundleId,
                    appVersion = appDetails.appVersion,
                    unityProject = debuggingSuiteRepository.getUnityPackageManager(context),
                    advertisingId = advertisingId,
                    xIfa = xIfa,
                    lastError = lastError ?: "N/D",
                    consent = consentRepository.consent,
                    debugSettings = debugSetting()
                )
            }
        }

    /**
     * Can suspend because flow map takes a suspend lambda. For example, test true, verbose false
     * and not a test device give "Test Mode: true | Verbose: false | Test Device: false".
     */
    private suspend fun debugSetting(): String {
        val test = sessionParamsRepositoryDefault.getSettings().test
        val verbose = sessionParamsRepositoryDefault.getSettings().verbose
        return "Test Mode: $test | Verbose: $verbose | Test Device: ${testDeviceSettingsRepository.isTestDevice()}"
    }
}
