/*
 * A singleton entry point that starts the dependency component, initializes the underlying SDK and
 * forwards consent and user properties to it, logging each call. startWith configures DIComponent
 * with the test and verbose flags before it calls XMediatorSdk.initialize. Consent, user
 * properties and initialization state are read from the SDK on every access. Each ad-type facade,
 * the CMP provider and the event tracker are fetched from DIComponent on first access and then
 * reused.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.di.DIComponent

object XMediatorAds {

    @JvmStatic
    @JvmOverloads
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit
    ) {
        // The component gets the test and verbose flags before initialize runs, so it is
        // configured before the SDK starts.
        DIComponent.startWith(initSettings.test, initSettings.verbose)
        // The caller's callback is wrapped so a completion log line is written just before it is
        // invoked with the SDK's result.
        XMediatorSdk.initialize(activity, appKey, initSettings, { initResult ->
            XMediatorLogger.info(Category.XMediatorAdsInit) {
                "Init finished, test:" + initSettings.test.toString() + ", verbose: " + initSettings.verbose
            }
            initCallback(initResult)
        })
        // This line is logged as soon as initialize returns, independently of when the wrapped
        // callback fires.
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            "Called #startWith, test:" + initSettings.test.toString() + ", verbose: " + initSettings.verbose
        }
    }

    /**
     * Not cached; each read asks the SDK for the current consent information.
     */
    val consentInformation: ConsentInformation
        @JvmStatic get() = XMediatorSdk.getConsentInformation()

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            "Called #setConsentInformation"
        }
        XMediatorSdk.setConsentInformation(consentInformation)
    }

    @JvmStatic
    val interstitial: InterstitialAds by lazy {
        DIComponent.provideInterstitialAds()
    }

    @JvmStatic
    val appOpen: AppOpenAds by lazy {
        DIComponent.provideAppOpenAds()
    }

    @JvmStatic
    val rewarded: RewardedAds by lazy {
        DIComponent.provideRewardedAds()
    }

    @JvmStatic
    val banner: BannerAds by lazy {
        DIComponent.provideBannerAds()
    }

    @JvmStatic
    val native: NativeAds by lazy {
        DIComponent.provideNativeAds()
    }

    @JvmStatic
    val CMPProvider: CMPProviderService by lazy {
        DIComponent.provideCMPProviderService()
    }

    @JvmStatic
    val eventTracker: EventTracker by lazy {
        DIComponent.provideEventTracker()
    }

    @JvmStatic
    fun openDebuggingSuite(context: Context) = XMediatorSdk.openDebuggingSuite(context)

    val userProperties: UserProperties
        /**
         * Unlike the consent getter, every read of this property writes a log line before it
         * queries the SDK.
         */
        @JvmStatic get() {
            XMediatorLogger.info(Category.XMediatorAdsInit) {
                "Called #getUserProperties"
            }
            return XMediatorSdk.getUserProperties()
        }

    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            "Called #setUserProperties"
        }
        XMediatorSdk.setUserProperties(userProperties)
    }

    @JvmStatic
    fun isInitialized(): Boolean = XMediatorSdk.isInitialized()
}
