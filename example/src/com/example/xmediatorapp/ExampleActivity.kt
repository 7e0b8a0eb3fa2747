/*
 * Sets consent and user properties, starts the SDK with an app key taken from the intent, and
 * loads both ads once start reports success. Ads load only after the init callback confirms
 * isInitialized. Each ad is shown from its own onLoaded callback, so no separate readiness check
 * is needed. Listeners are stored in fields so onDestroy can unregister them from the SDK's shared
 * interstitial and rewarded objects.
 */
package com.example.xmediatorapp

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.api.FullscreenListener
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * The example app: one Activity that starts the SDK and loads and shows an interstitial and a rewarded ad,
 * as an app embedding the SDK does. `log` receives each step's result.
 */
class ExampleActivity : Activity() {

    /**
     * Null until loadAds runs. A non-null value means the listener is registered and must be
     * removed in onDestroy.
     */
    private var interstitialListener: InterstitialAds.Listener? = null
    private var rewardedListener: RewardedAds.Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a fixed key when the launching intent has no EXTRA_APP_KEY extra.
        val appKey = intent.getStringExtra(EXTRA_APP_KEY) ?: "example-app-key"
        // Consent and user properties are set before startWith is called.
        XMediatorAds.setConsentInformation(ConsentInformation(hasUserConsent = true))
        XMediatorAds.setUserProperties(UserProperties(userId = "example-user"))
        XMediatorAds.startWith(this, appKey, InitSettings(clientVersion = "1.0", test = true)) { result ->
            log("init result: $result")
            log("isInitialized: ${XMediatorAds.isInitialized()}")
            // runOnUiThread moves loading onto the main thread. The isDestroyed check skips
            // loading if the activity was destroyed before the init callback arrived. When init
            // failed, the callback only logs.
            if (XMediatorAds.isInitialized()) runOnUiThread { if (!isDestroyed) loadAds() }
        }
    }

    override fun onDestroy() {
        // Listeners are removed from the SDK-wide ad objects before the activity is destroyed.
        // Because those objects outlive the activity, a listener left registered would keep a
        // reference to it.
        interstitialListener?.let { XMediatorAds.interstitial.removeListener(it) }
        rewardedListener?.let { XMediatorAds.rewarded.removeListener(it) }
        interstitialListener = null
        rewardedListener = null
        super.onDestroy()
    }

    /**
     * Both listeners are registered before either load is requested, so onLoaded cannot fire
     * before a listener is present.
     */
    private fun loadAds() {
        // The interstitial listener adds nothing to the shared base behavior. The rewarded one
        // below also logs the reward.
        val interstitial = object : Listener(), InterstitialAds.Listener {}
        interstitialListener = interstitial
        XMediatorAds.interstitial.addListener(interstitial)
        val rewarded = object : Listener(), RewardedAds.Listener {
            override fun onEarnedReward(placementId: String) = log("rewarded earned reward: $placementId")
        }
        rewardedListener = rewarded
        XMediatorAds.rewarded.addListener(rewarded)
        XMediatorAds.interstitial.load(INTERSTITIAL)
        XMediatorAds.rewarded.load(REWARDED)
    }

    /** Shows each ad as soon as it is loaded. */
    private abstract inner class Listener : FullscreenListener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            log("loaded $placementId: $loadResult")
            // The ad to show is chosen by comparing the placement id with the two constants. An id
            // matching neither is only logged.
            if (placementId == INTERSTITIAL) XMediatorAds.interstitial.show(placementId, this@ExampleActivity)
            if (placementId == REWARDED) XMediatorAds.rewarded.show(placementId, this@ExampleActivity)
        }

        override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
            log("failed to load $placementId: $loadError")

        override fun onShowed(placementId: String) = log("showed $placementId")
        override fun onFailedToShow(placementId: String, showError: ShowError) = log("failed to show $placementId: $showError")
        override fun onImpression(placementId: String, impressionData: ImpressionData) = log("impression $placementId: $impressionData")
        override fun onClicked(placementId: String) = log("clicked $placementId")
        override fun onDismissed(placementId: String) = log("dismissed $placementId")
    }

    companion object {
        const val EXTRA_APP_KEY = "app_key"
        const val INTERSTITIAL = "example-interstitial"
        const val REWARDED = "example-rewarded"
        /**
         * A mutable hook rather than a fixed logger, so a host such as ExampleMain can capture
         * each step.
         */
        var log: (String) -> Unit = ::println
    }
}
