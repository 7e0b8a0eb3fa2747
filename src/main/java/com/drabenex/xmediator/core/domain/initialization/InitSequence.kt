/*
 * Runs SDK startup as one suspending sequence in a fixed order. It loads the advertising id,
 * initializes the pre-init settings loader, optionally starts the consent synchronizer, and logs
 * the run configuration and foreground state. It then optionally enables strict-mode violation
 * detection and, when CMP automation is requested, gathers consent. It finishes by handing the
 * activity, settings and both callbacks to initializer.startInit. Shared services come from
 * DependencyContainer, and XMediatorToggles decides which optional steps run.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.domain.strictmode.StrictModeSetup
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.coroutineScope

class InitSequence(
    private val initializer: XMediatorInitializer,
    private val activity: Activity,
    private val settings: InitSettings,
    private val resultCallback: (InitResult) -> Unit,
    private val mediationCallback: (MediationResult) -> Unit,
    private val appKey: String
) {
    suspend fun run() {
        // Every later step, including pre-init settings loading, waits until the advertising id
        // call returns.
        coroutineScope {
            initializer.loadAdvertisingId(activity)
        }
        DependencyContainer.preInitSettingsLoader.initialize()
        // The CMP toggle gates both this synchronizer and the consent gathering below.
        if (XMediatorToggles.isCMPEnabled) DependencyContainer.consentSynchronizer.start()
        logConfigData()

        if (XMediatorToggles.detectStrictModeViolationsEnabled) {
            StrictModeSetup.enable()
        }

        // Consent gathering runs before startInit, so initialization only begins once the CMP step
        // has returned.
        gatherCMPConsentInfoIfNeeded()
        initializer.startInit(activity, settings, resultCallback, mediationCallback)
    }

    private fun logConfigData() {
        XMediatorLogger.info(InitializationLogTags.tag) {
            describeRunConfig(appKey, settings)
        }
        XMediatorLogger.debug(InitializationLogTags.tag) {
            describeAppState(initializer)
        }
    }

    /**
     * Consent is gathered only when the CMP toggle is on and consentInformation is non-null with
     * isCMPAutomationEnabled true. A null consentInformation skips the step.
     */
    private suspend fun gatherCMPConsentInfoIfNeeded() {
        if (XMediatorToggles.isCMPEnabled) {
            val consentInformation = settings.consentInformation
            if (consentInformation?.isCMPAutomationEnabled == true) {
                val cmpRepository = DependencyContainer.cmpService
                // The activity is wrapped in a WeakReference, while the application is passed
                // directly.
                cmpRepository.gatherConsent(WeakReference(activity), activity.application, settings.consentInformation)
            }
        }
    }

    companion object {
        private const val SDK_VERSION = "1.140.1"

        /**
         * For example, appKey "abc" produces "Running XMediator <version> | AppKey: abc |
         * AppVersion: … | Client version: …".
         */
        fun describeRunConfig(appKey: String, settings: InitSettings): String =
            "Running XMediator ${SDK_VERSION} | AppKey: $appKey | AppVersion: ${DependencyContainer.appVersion} | Client version: ${settings.clientVersion}"

        fun describeAppState(@Suppress("UNUSED_PARAMETER") initializer: XMediatorInitializer): String {
            // Lifecycle states are ordered, so STARTED and RESUMED count as foreground, while
            // INITIALIZED, CREATED and DESTROYED count as background.
            val isForeground = ProcessLifecycleOwner.get().lifecycle.currentState >= Lifecycle.State.STARTED
            return when (isForeground) {
                true -> "App is in foreground"
                false -> "App is in background"
            }
        }
    }
}
