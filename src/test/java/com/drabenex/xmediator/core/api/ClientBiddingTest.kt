package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Client bidding from the start: the backend names APS and Google as client-bidding partners, and a placement's
// waterfall names the instance (partner name and id) whose adapter gets the won bid's ad to load and show.
@RunWith(RobolectricTestRunner::class)
class ClientBiddingTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun eachBidsAdLoadsAndShowsInItsInstance() {
        val aps = "com.drabenex.xmediator.mediation.aps.XMediatorApsMediationNetwork"
        val google = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsClientBiddingNetwork"
        val network = { id: String, name: String, classname: String, params: String ->
            """{"id":"$id","name":"$name","classname":"$classname","mode":"client_bidding","ecpm":1.0,"params":$params}"""
        }
        val config = folder.newFile("backend.json").apply {
            writeText(
                """{"app_key":"example-app-key","init":{"partners":[${network("aps-slot", "aps", aps, """{"app_id":"app"}""")},
                ${network("google-unit", "google_bidding", google, "{}")}],"init_timeout":5000,"auction_timeout":5000,
                "stats":{"history_hours":24,"max_history_hours":48},"toggles":[],"remote_config":{},"is_test_device":false},
                "placements":{"aps":{"entries":[${network("aps-slot", "aps", aps, "{}")}]},
                "google":{"entries":[${network("google-unit", "google_bidding", google, "{}")}]}}}"""
            )
        }
        StandInBackend(config).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            var init: InitResult? = null
            XMediatorAds.startWith(activity, "example-app-key", InitSettings(test = true)) { init = it }
            pumpUntil { init != null }

            val events = Collections.synchronizedList(mutableListOf<String>())
            val listener = object : Interstitial.Listener, Rewarded.Listener {
                override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed $loadError" }
                override fun onShowed() { events += "showed" }
                override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.networkName}" }
                override fun onEarnedReward() { events += "reward" }
                override fun onDismissed() { events += "dismissed" }
            }
            for ((placement, name) in listOf("aps" to "aps", "google" to "google_bidding")) {
                val interstitial = Interstitial.create(placement).apply { this.listener = listener }
                interstitial.load()
                pumpUntil { events.isNotEmpty() }
                interstitial.show(activity)
                pumpUntil { "dismissed" in events }
                val rewarded = Rewarded.create(placement).apply { this.listener = listener }
                rewarded.load()
                pumpUntil { events.size > 4 }
                rewarded.show(activity)
                pumpUntil { events.count { it == "dismissed" } == 2 }
                assertEquals(
                    listOf("loaded", "showed", "impression $name", "dismissed", "loaded", "showed", "impression $name", "reward", "dismissed"),
                    events,
                )
                events.clear()
            }
        }
    }
}
