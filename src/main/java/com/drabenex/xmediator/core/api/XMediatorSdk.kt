package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DependencyContainer
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.Executors

/**
 * XMediator SDK's main entry point
 */
public object XMediatorSdk {

    // Consent updates run one at a time, in the order they were set: the single thread starts them
    // in that order, and the lock keeps one from overtaking another while it suspends.
    private val consentDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val consentLock = Mutex()

    /**
     * Starts initialization and returns without waiting for it. The result arrives later through
     * initCallback, and mediation results go to mediationCallback, which by default drops them.
     */
    @JvmStatic
    @JvmOverloads
    public fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit = ::ignoreMediationResult
    ) {
        // Runs synchronously before the background launch, so the app key and settings are stored
        // by the time initialize returns, even while the IO work is still pending.
        DependencyContainer.initialize(activity.application, appKey, initSettings)

        // A new scope is created on every call and nothing keeps a reference to it, so this work
        // cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            DependencyContainer.initState.initialize(
                activity,
                appKey,
                initSettings,
                initCallback,
                mediationCallback
            )
        }
    }

    /**
     * Sets the consent information
     *
     * @param consentInformation The current consent information
     */
    @JvmStatic
    public fun setConsentInformation(consentInformation: ConsentInformation) {
        // The value is stored on a background coroutine, so calling getConsentInformation right
        // after this may still return the previous value.
        CoroutineScope(consentDispatcher).launch {
            consentLock.withLock { DependencyContainer.consentSettings.updateConsent(consentInformation) }
        }
    }

    /**
     * Gets the last set consent information
     *
     * @return The consent information
     */
    @JvmStatic
    public fun getConsentInformation(): ConsentInformation =
        DependencyContainer.consentSettings.consent

    /**
     * Set User Properties
     *
     * @param userProperties The user properties to set
     */
    @JvmStatic
    public fun setUserProperties(userProperties: UserProperties) {
        // Asynchronous like setConsentInformation: getUserProperties may briefly return the
        // earlier properties.
        CoroutineScope(Dispatchers.IO).launch {
            DependencyContainer.userProperties.set(userProperties)
        }
    }

    /**
     * Gets the last set user properties
     */
    internal fun getUserProperties(): UserProperties =
        DependencyContainer.userProperties.current

    /**
     * SDK's initialization state
     */
    @JvmStatic
    public fun isInitialized(): Boolean {
        return DependencyContainer.isInitialized()
    }

    /**
     * Opens the Debugging Suite
     */
    @JvmStatic
    public fun openDebuggingSuite(context: Context) {
        // Only the app key is checked, not whether initialization finished. The suite can
        // therefore open after initialize was called but before its result arrives.
        if (DependencyContainer.hasAppKey().not()) {
            Log.e(
                "[XMed:DebuggingSuite]",
                "XMediator SDK is not initialized yet. Please initialize XMediator SDK before opening the Debugging Suite"
            )
            return
        }

        // Runs before setDebuggingSuiteOpened and before the scope check picks which activity to
        // launch.
        DependencyContainer.debuggingSuiteRepository.init()
        DependencyContainer.debuggingSuiteRepository.setDebuggingSuiteOpened()

        if (DependencyContainer.debuggingSuiteRepository.isLoomitScope()) {
            LoomitDebuggingSuiteActivity.launch(context)
        } else {
            DebuggingSuiteActivity.launch(context)
        }
    }

    /**
     * Default for mediationCallback, so callers that don't pass one need no handler.
     */
    private fun ignoreMediationResult(mediationResult: MediationResult) = Unit
}
