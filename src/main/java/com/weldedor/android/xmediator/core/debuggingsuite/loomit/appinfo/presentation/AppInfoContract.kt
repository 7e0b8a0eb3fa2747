/*
 * Backs the app info screen. AppInfoViewModel collects GetAppInfo on the main thread into a
 * StateFlow, and turns each share click into one text on a SharedFlow. AppInfoNotInitialized gives
 * the same contract with nothing to show. onCleared must be called to cancel the collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val unityProject: String,
    val advertisingId: String?,
    val xIfa: String?,
    val lastError: String,
    val consent: ConsentInformation,
    val debugSettings: String,
)

internal interface AppInfoContract {
    val appInfo: Flow<AppInfoUI?>
    val shareText: Flow<String>
    fun onShareClicked()
    fun onCleared()
}

/** Keeps the latest app info; sharing emits it as text once per click. */
internal class AppInfoViewModel(getAppInfo: GetAppInfo) : AppInfoContract {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val state = MutableStateFlow<AppInfoUI?>(null)
    /**
     * There is no replay, so a text emitted while nothing collects is lost. The single buffer slot
     * lets tryEmit succeed without suspending while a collector is busy.
     */
    private val shareTexts = MutableSharedFlow<String>(extraBufferCapacity = 1)

    override val appInfo: StateFlow<AppInfoUI?> = state
    override val shareText: Flow<String> = shareTexts

    init {
        scope.launch { getAppInfo.execute().collect { state.value = it } }
    }

    override fun onShareClicked() {
        // Before the first app info arrives the state is null and a click does nothing. The text
        // is the data class toString, such as "AppInfoUI(appKey=..., sdkVersion=..., ...)".
        state.value?.let { shareTexts.tryEmit(it.toString()) }
    }

    override fun onCleared() = scope.cancel()
}

/** Used without an app key: there is no app info to show or share. */
internal class AppInfoNotInitialized : AppInfoContract {
    override val appInfo: Flow<AppInfoUI?> = flowOf(null)
    override val shareText: Flow<String> = emptyFlow()
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
}
