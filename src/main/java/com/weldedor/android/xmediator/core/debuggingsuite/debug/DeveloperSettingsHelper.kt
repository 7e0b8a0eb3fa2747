/*
 * Opens debugging tools from optional ad adapters by looking up their classes and methods by name
 * through reflection, so a missing adapter only causes a caught exception. Every failure is logged
 * as a warning and is not thrown to the caller. The AdInspector path has a second attempt: it
 * calls MobileAds.openAdInspector directly, using a dynamic proxy as its closed listener. A
 * country code override is persisted in a DataStore and mirrored in customCountryCode.
 * setDataStore must run before setFakeCountryCode, and it starts an asynchronous read that fills
 * the mirror.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object DeveloperSettingsHelper {

    /**
     * Stores the override; a null override is written as an empty string under this key.
     */
    private val fakeCountryCodeKey = stringPreferencesKey("x3m_fake_country_code")
    /**
     * Set only by setDataStore. If setFakeCountryCode runs before that, the uninitialized access
     * throws inside the launched coroutine, not at the caller.
     */
    private lateinit var dataStore: DataStore<Preferences>

    fun fallbackAdInspectorErrorMessage(e: Exception) =
        "Couldn't open Google's AdInspector using fallback: ${e.message}, , stacktrace: ${e.formatStackTrace()}"

    fun fallbackAttemptMessage() =
        "Attempting to open Google's AdInspector using fallback"

    fun fairbidTestSuiteErrorMessage(e: Exception) =
        "Couldn't open Fairbid Test Suite through adapter: ${e.message}, stacktrace: ${e.formatStackTrace()}"

    fun googleAdInspectorErrorMessage(e: Exception) =
        "Couldn't open Google's AdInspector through adapter: ${e.message}, stacktrace: ${e.formatStackTrace()}"

    fun levelPlayTestSuiteErrorMessage(e: Exception) =
        "Couldn't open LevelPlay's Test Suite through adapter: ${e.message}, stacktrace: ${e.formatStackTrace()}"

    fun maxCreativeDebuggerErrorMessage(e: Exception) =
        "Couldn't open Max's Creative Debugger through adapter: ${e.message}, stacktrace: ${e.formatStackTrace()}"

    fun maxMediationDebuggerErrorMessage(e: Exception) =
        "Couldn't open Max's Mediation Debugger through adapter: ${e.message}, stacktrace: ${e.formatStackTrace()}"

    private fun appHarbrAdSdkNullMessage() =
        "Couldn't open AppHarbr's Integration Dashboard through adapter: adSdk is null"

    private fun appHarbrDashboardErrorMessage(e: Exception) =
        "Couldn't open AppHarbr's Integration Dashboard through adapter: ${e.message}, stacktrace: ${e.formatStackTrace()}"

    private fun adInspectorClosedMessage() = "Google's AdInspector closed."

    /**
     * Builds a header line "ClassName: message" followed by one tab-indented "at" line per frame.
     * For example, an exception with two frames yields three lines. Causes are not appended.
     */
    private fun Exception.formatStackTrace(): String {
        val stackTraceBuilder = StringBuilder()
        stackTraceBuilder.append("${this.javaClass.name}: ${this.message}\n")
        this.stackTrace.forEach { stackTraceElement ->
            stackTraceBuilder.append("\tat $stackTraceElement\n")
        }
        return stackTraceBuilder.toString()
    }

    /**
     * Opens Google's AdInspector through the adapter, falling back to the Google Mobile Ads SDK
     * via reflection if the adapter is not available.
     *
     * @param context An Android context, usually your Activity.
     */
    fun openGoogleAdInspector(context: Context) {
        // Null is passed as the receiver because the looked-up function is static. The catch
        // covers a missing class or method and also an InvocationTargetException that wraps an
        // error thrown by the adapter itself.
        try {
            Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
                .getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                .invoke(null, context, createAdInspectorClosedCallback())
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                googleAdInspectorErrorMessage(e)
            }
            // Runs after any failure of the adapter call, including when the adapter class was
            // found but its function threw.
            openGoogleAdInspectorFallback(context)
        }
    }

    fun setDataStore(dataStore: DataStore<Preferences>) {
        DeveloperSettingsHelper.dataStore = dataStore
        // A fresh scope is created for each call. Because the read is asynchronous,
        // customCountryCode can still be null right after this returns.
        CoroutineScope(Dispatchers.IO).launch { initFakeCountryCode() }
    }

    fun setFakeCountryCode(countryCode: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            // The mirror field is updated inside the edit transform, so it changes together with
            // the stored value.
            dataStore.storeFakeCountryCode(countryCode)
        }
    }

    fun openFairbidTestSuite(activity: Activity) {
        try {
            Class.forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
                .getMethod("openTestSuite", Activity::class.java)
                .invoke(null, activity)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                fairbidTestSuiteErrorMessage(e)
            }
        }
    }

    /**
     * Open AppHarbr's Integration Dashboard through its adapter.
     * Logs a warning if adSdk is null or the dashboard can't be opened.
     */
    fun openAppHarbrIntegrationDashboard(adSdk: String?) {
        // Returns before any reflection happens, so a null adSdk never reaches the adapter.
        if (adSdk == null) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                appHarbrAdSdkNullMessage()
            }
            return
        }
        try {
            Class.forName("com.weldedor.xmediator.tools.appharbr.utils.AppHarbrUtilsKt")
                .getMethod("openIntegrationDashboard", String::class.java)
                .invoke(null, adSdk)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                appHarbrDashboardErrorMessage(e)
            }
        }
    }

    /**
     * Show the mediation debugger.
     *
     * @param context An Android context, usually your Activity.
     */
    fun openMaxMediationDebugger(context: Context) {
        try {
            // Shares its facade class with openCreativeDebugger; only the function name differs.
            Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
                .getMethod("openMediationDebugger", Context::class.java)
                .invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                maxMediationDebuggerErrorMessage(e)
            }
        }
    }

    /**
     * Show the Creative Debugger.
     *
     * @param context An Android context, usually your Activity.
     */
    fun openCreativeDebugger(context: Context) {
        try {
            Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
                .getMethod("openCreativeDebugger", Context::class.java)
                .invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                maxCreativeDebuggerErrorMessage(e)
            }
        }
    }

    /**
     * Show the LevelPlay Integration Test Suite.
     *
     * @param context An Android context, usually your Activity.
     */
    fun openLevelPlayTestSuite(context: Context) {
        try {
            Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
                .getMethod("openIntegrationTestSuite", Context::class.java)
                .invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                levelPlayTestSuiteErrorMessage(e)
            }
        }
    }

    /**
     * Holds null until initFakeCountryCode finishes. After that, an empty string means no override
     * was stored. After setFakeCountryCode(null) it holds null, even though the store holds "".
     */
    @get:JvmName("getCustomCountryCode")
    var customCountryCode: String? = null

    /**
     * Fallback method to open Google AdInspector using reflection
     */
    @Suppress("SwallowedException")
    private fun openGoogleAdInspectorFallback(context: Context) {
        try {
            XMediatorLogger.debug(Category.debuggingSuite) {
                fallbackAttemptMessage()
            }
            // Both classes are loaded by name, so a missing ads library ends in the catch block
            // below.
            val mobileAdsClazz = Class.forName("com.google.android.gms.ads.MobileAds")
            val onAdInspectorClosedClazz = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")

            val openAdInspectorMethod = mobileAdsClazz.getMethod(
                "openAdInspector",
                Context::class.java,
                onAdInspectorClosedClazz
            )

            // The proxy implements the listener interface through that interface's own class
            // loader. Every call on it is routed to handleProxyCall, and the handler returns null.
            val listener = Proxy.newProxyInstance(
                onAdInspectorClosedClazz.classLoader,
                arrayOf(onAdInspectorClosedClazz),
                InvocationHandler { proxy, method, args ->
                    handleProxyCall(proxy, method, args)
                    return@InvocationHandler null
                }
            )

            // Null receiver because openAdInspector is static. The proxy is passed where the
            // listener type is expected.
            openAdInspectorMethod.invoke(null, context, listener)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                fallbackAdInspectorErrorMessage(e)
            }
        }
    }

    /**
     * Matches on the method name only and ignores the arguments. Calls to any other method on the
     * proxy do nothing.
     */
    private fun handleProxyCall(proxy: Any?, method: Method, args: Array<out Any?>?) {
        if (method.name == "onAdInspectorClosed") {
            createAdInspectorClosedCallback().run()
        }
    }

    /**
     * Used by both the adapter path and the fallback path, so closing the inspector logs the same
     * message either way.
     */
    private fun createAdInspectorClosedCallback(): Runnable {
        return Runnable { logAdInspectorClosed() }
    }

    private fun logAdInspectorClosed() {
        XMediatorLogger.debug(Category.debuggingSuite) {
            adInspectorClosedMessage()
        }
    }

    private suspend fun initFakeCountryCode() {
        // firstOrNull takes the first snapshot only, and a missing key becomes "". The result is
        // null only if the flow completes without emitting anything.
        customCountryCode = dataStore.data
            .map { it[fakeCountryCodeKey] ?: "" }
            .firstOrNull()
    }

    private suspend fun DataStore<Preferences>.storeFakeCountryCode(value: String?) {
        edit {
            // The stored value and the mirror differ for null. For example,
            // setFakeCountryCode(null) writes "" but sets customCountryCode to null. After the
            // next setDataStore, the mirror reads back as "".
            it[fakeCountryCodeKey] = value ?: ""
            customCountryCode = value
        }
    }
}
