/*
 * Lets the init params hold back selected MAX mediation adapters. MaxSdkConfig.configure passes
 * the params to applyCustomClassLoaders, which turns each short key in adaptersDisabled into an
 * adapter class name through adapterClassNames. It then patches each class by one of two
 * reflective routes, chosen by the flags. With adaptersCanBeNotInitialized,
 * applyInitializationFailure writes static fields so the adapter class reads as initialized with a
 * failure status. Otherwise applyCustomClassLoader tries to put a ForwardingClassLoader on the
 * class. Each route catches and logs its own exceptions, so one adapter failing does not stop the
 * rest.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.mediation.adapter.MaxAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keys are matched exactly, case included. Any key in adaptersDisabled that is not listed here is
 * dropped without a log entry.
 */
val adapterClassNames: Map<String, String> = mapOf(
    "adjoe" to "com.applovin.mediation.adapters.AdjoeAdsMediationAdapter",
    "aam" to "com.applovin.mediation.adapters.AmazonAdMarketplaceMediationAdapter",
    "applovin" to "com.applovin.mediation.adapters.AppLovinMediationAdapter",
    "bidmachine" to "com.applovin.mediation.adapters.BidMachineMediationAdapter",
    "bigo" to "com.applovin.mediation.adapters.BigoAdsMediationAdapter",
    "bytedance" to "com.applovin.mediation.adapters.ByteDanceMediationAdapter",
    "chartboost" to "com.applovin.mediation.adapters.ChartboostMediationAdapter",
    "csj" to "com.applovin.mediation.adapters.CSJMediationAdapter",
    "dataseat" to "com.applovin.mediation.adapters.DataseatMediationAdapter",
    "facebook" to "com.applovin.mediation.adapters.FacebookMediationAdapter",
    "admob" to "com.applovin.mediation.adapters.GoogleMediationAdapter",
    "google" to "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter",
    "hyprmx" to "com.applovin.mediation.adapters.HyprMXMediationAdapter",
    "inmobi" to "com.applovin.mediation.adapters.InMobiMediationAdapter",
    "fyber" to "com.applovin.mediation.adapters.InneractiveMediationAdapter",
    "ironsource" to "com.applovin.mediation.adapters.IronSourceMediationAdapter",
    "line" to "com.applovin.mediation.adapters.LineMediationAdapter",
    "maio" to "com.applovin.mediation.adapters.MaioMediationAdapter",
    "mintegral" to "com.applovin.mediation.adapters.MintegralMediationAdapter",
    "mobilefuse" to "com.applovin.mediation.adapters.MobileFuseMediationAdapter",
    "moloco" to "com.applovin.mediation.adapters.MolocoMediationAdapter",
    "mytarget" to "com.applovin.mediation.adapters.MyTargetMediationAdapter",
    "ogury" to "com.applovin.mediation.adapters.OguryMediationAdapter",
    "ogurypresage" to "com.applovin.mediation.adapters.OguryPresageMediationAdapter",
    "pangle" to "com.applovin.mediation.adapters.PangleMediationAdapter",
    "pubmatic" to "com.applovin.mediation.adapters.PubMaticMediationAdapter",
    "saygames" to "com.applovin.mediation.adapters.SayGamesMediationAdapter",
    "smaato" to "com.applovin.mediation.adapters.SmaatoMediationAdapter",
    "tencent" to "com.applovin.mediation.adapters.TencentMediationAdapter",
    "unityads" to "com.applovin.mediation.adapters.UnityAdsMediationAdapter",
    "verve" to "com.applovin.mediation.adapters.VerveMediationAdapter",
    "vungle" to "com.applovin.mediation.adapters.VungleMediationAdapter",
    "yandex" to "com.applovin.mediation.adapters.YandexMediationAdapter",
    "linkedin" to "com.applovin.mediation.adapters.LinkedInDSPAdapter",
    "adcolony" to "com.applovin.mediation.adapters.AdColonyMediationAdapter",
    "amazon" to "com.applovin.mediation.adapters.AmazonMediationAdapter",
    "aps" to "com.applovin.mediation.adapters.AmazonPublisherServicesMediationAdapter",
    "criteo" to "com.applovin.mediation.adapters.CriteoMediationAdapter",
    "nend" to "com.applovin.mediation.adapters.NendMediationAdapter",
    "snap" to "com.applovin.mediation.adapters.SnapMediationAdapter",
    "tapjoy" to "com.applovin.mediation.adapters.TapjoyMediationAdapter",
    "verizon" to "com.applovin.mediation.adapters.VerizonAdsMediationAdapter",
    "yahoo" to "com.applovin.mediation.adapters.YahooMediationAdapter",
    "alyso" to "com.applovin.mediation.ALYsoNetworkMediationAdapter",
    "yso" to "com.applovin.mediation.adapters.YsoNetworkMediationAdapter"
)

/**
 * Does nothing when adaptersDisabled is null or both flags are false. When
 * adaptersCanBeNotInitialized is true it wins, and the initialization-failure route is used even
 * if adaptersCanBeDisabled is also true.
 */
internal fun applyCustomClassLoaders(context: Context, params: AppLovinInitParams) {
    val disabledAdapters = params.adaptersDisabled ?: return
    val canBeUsed = params.adaptersCanBeDisabled || params.adaptersCanBeNotInitialized
    if (canBeUsed) {
        XMediatorLogger.debug(params.categoryLogging) { describeDisabledAdapters(params) }
        val appLovinNeedsAdapterRegistered = params.adaptersCanBeNotInitialized
        // For example, ["admob", "foo", "admob"] becomes a single GoogleMediationAdapter name.
        // "foo" is removed by mapNotNull and the repeat by toSet, so each class is patched at most
        // once per call.
        disabledAdapters
            .mapNotNull { adapterClassNames[it] }
            .toSet()
            .forEach {
                if (appLovinNeedsAdapterRegistered) {
                    applyInitializationFailure(context, it)
                } else {
                    applyCustomClassLoader(context, it)
                }
            }
    }
}

/**
 * The class is loaded through the context's class loader with initialize set to false, so its
 * static initializer does not run here. A ClassNotFoundException, for an adapter that is not
 * bundled, is caught and logged under appLovinAdapters like any other Exception.
 */
fun applyCustomClassLoader(context: Context, className: String) {
    try {
        val clazz = Class.forName(className, false, context.classLoader)
        val classLoaderField = clazz.javaClass.getDeclaredField("classLoader")
        classLoaderField.isAccessible = true
        val fieldClassName = classLoaderField.javaClass
        if (fieldClassName != ForwardingClassLoader::class.java) {
            // The replacement loader wraps the system class loader, not the context's, and is
            // given the adapter class name.
            classLoaderField.set(
                clazz,
                ForwardingClassLoader(ClassLoader.getSystemClassLoader(), className)
            )
            XMediatorLogger.debug(Category.appLovinAdapters) { describeClassLoaderSet(className) }
        }
    } catch (e: Exception) {
        XMediatorLogger.error(Category.appLovinAdapters) { describeClassLoaderFailure(className, e) }
    }
}

/**
 * Like applyCustomClassLoader, this looks up the class without initializing it. Reading its static
 * fields reflectively below can trigger that initialization.
 */
fun applyInitializationFailure(context: Context, className: String) {
    try {
        val clazz = Class.forName(className, false, context.classLoader)
        // This takes the first declared field whose lowercased name is exactly "initialized", so
        // "INITIALIZED" matches but "isInitialized" does not. get(null) needs a static field
        // holding an AtomicBoolean. An instance field or another type throws, which is caught
        // below and also skips the status step.
        val mIsInitializedField = clazz.declaredFields.firstOrNull {
            it.name.lowercase() == "initialized"
        }
        mIsInitializedField?.apply {
            isAccessible = true
            val newValue = get(null) as AtomicBoolean
            // The existing AtomicBoolean is changed in place rather than replaced, so every holder
            // of that instance sees true.
            newValue.set(true)
            XMediatorLogger.debug(Category.appLovinAdapters) { describeInitializationFalse(className) }
        }

        // This matches "status" or "initializationstatus" regardless of case. If no such field
        // exists, the step is skipped silently. set(null, ...) writes the static field to
        // INITIALIZED_FAILURE.
        val statusField = clazz.declaredFields.firstOrNull {
            it.name.lowercase() == "status" || it.name.lowercase() == "initializationstatus"
        }
        statusField?.apply {
            isAccessible = true
            set(null, MaxAdapter.InitializationStatus.INITIALIZED_FAILURE)
            XMediatorLogger.debug(Category.appLovinAdapters) { describeStatusFailure(className) }
        }
    } catch (e: Exception) {
        XMediatorLogger.error(Category.appLovinAdapters) { describeInterceptFailure(e) }
    }
}

/**
 * These message builders are only used inside the logger lambdas in this file.
 */
private fun describeClassLoaderSet(className: String) = "Custom ClassLoader set for $className"
private fun describeClassLoaderFailure(className: String, e: Exception) = "Failed to apply Custom ClassLoader for $className ${e.message}"
private fun describeInitializationFalse(className: String) = "Applied initialization false for $className"
private fun describeStatusFailure(className: String) = "Applied status FAILURE for $className"
private fun describeInterceptFailure(e: Exception) = "Intercept failed: ${e.message}"
private fun describeDisabledAdapters(params: AppLovinInitParams) = "disabling adapters: ${params.adaptersDisabled}"

// Applies the MAX settings read from the init params before the SDK starts: adapters marked disabled are held back.
internal object MaxSdkConfig {
    /**
     * Delegates directly, so it has the same no-op cases as applyCustomClassLoaders.
     */
    fun configure(context: Context, params: AppLovinInitParams) = applyCustomClassLoaders(context, params)
}
