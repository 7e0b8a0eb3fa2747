/*
 * load must run before getAdapters for declared versions to apply; until then, every present
 * adapter reports SDK_VERSION. getAdapters checks each known class name without initializing the
 * class and keeps only those that load. It pairs each short name with the version from the
 * manifest or, failing that, the core version.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.content.Context
import android.content.pm.PackageManager
import com.drabenex.xmediator.core.domain.core.SDK_VERSION

/** The mediation adapters present in the app (found by class name), each with its version. */
class AdaptersProvider {

    /**
     * Volatile so that a map set by load on one thread is seen by getAdapters on another. It is
     * replaced whole, never changed in place.
     */
    @Volatile
    private var declaredVersions: Map<String, String> = emptyMap()

    /**
     * Reads the versions the app declares as manifest meta-data "com.drabenex.xmediator.adapter.<name>";
     * adapters without one ship with the core and carry its version.
     */
    fun load(context: Context) {
        // A missing package or an app without meta-data makes load return early, keeping the
        // earlier versions.
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return
        // Only keys with the prefix count. A key made of the prefix and a name, with value 3, maps
        // that name to "3", because toString turns any meta-data type into text.
        declaredVersions = metaData.keySet()
            .filter { it.startsWith(VERSION_KEY_PREFIX) }
            .associate { it.removePrefix(VERSION_KEY_PREFIX) to metaData.get(it).toString() }
    }

    /** Keeps the order of [adapterClasses]. */
    fun getAdapters(): LinkedHashMap<String, String> =
        adapterClasses.filterValues(::isPresent)
            .mapValuesTo(LinkedHashMap()) { (name, _) -> declaredVersions[name] ?: SDK_VERSION }

    private fun isPresent(className: String): Boolean = try {
        // Passing false for initialize only checks that the class can be loaded, so no adapter
        // static code runs here.
        Class.forName(className, false, javaClass.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    private companion object {
        const val VERSION_KEY_PREFIX = "com.drabenex.xmediator.adapter."
        const val PACKAGE = "com.drabenex.xmediator.mediation"
        /**
         * linkedMapOf fixes the iteration order, which getAdapters keeps in its result.
         */
        val adapterClasses = linkedMapOf(
            "applovin" to "$PACKAGE.applovin.XMediatorAppLovinMediationNetwork",
            "applovin_max" to "$PACKAGE.applovin.XMediatorMaxMediationNetwork",
            "aps" to "$PACKAGE.aps.XMediatorApsMediationNetwork",
            "chartboost" to "$PACKAGE.chartboost.XMediatorChartboostMediationNetwork",
            "google_ads" to "$PACKAGE.google_ads.XMediatorGoogleAdManagerMediationNetwork",
            "inmobi" to "$PACKAGE.inmobi.XMediatorInMobiMediationNetwork",
            "ironsource" to "$PACKAGE.ironsource.XMediatorIronSourceMediationNetwork",
            "levelplay" to "$PACKAGE.levelplay.XMediatorLevelPlayMediation",
            "mintegral" to "$PACKAGE.mintegral.XMediatorMintegralMediationNetwork",
            "moloco" to "$PACKAGE.moloco.XMediatorMolocoMediationNetwork",
            "unity" to "$PACKAGE.unity.XMediatorUnityMediationNetwork",
            "vungle" to "$PACKAGE.vungle.XMediatorVungleMediationNetwork",
        )
    }
}
