/*
 * Checks that every configured partner serves its ad types through the public API. A backend
 * config is written to a temporary file, and the SDK is started in test mode against it. One
 * listener object records each callback as a string in one shared list. Interstitial and rewarded
 * ads are loaded and shown for four placements in turn, and the full event order is asserted for
 * each. Banners are then loaded for three placements inside the Activity's content view. The
 * shared list is cleared after every placement, so each assertion sees only that placement's
 * events.
 */
package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Networks from the start: the backend names APS and Google as client-bidding partners, and a placement's
 * waterfall names the instance (partner name and id) whose adapter gets the won bid's ad to load and show;
 * it names Chartboost, InMobi and Vungle as waterfall partners, each with a placement of its own.
 */
@RunWith(RobolectricTestRunner::class)
class NetworksFromStartTest {
    /**
     * TemporaryFolder deletes the written backend.json after the test, so each run writes its
     * config afresh.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun eachNetworkLoadsAndShowsItsAdTypes() {
        val aps = "com.drabenex.xmediator.mediation.aps.XMediatorApsMediationNetwork"
        val google = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsClientBiddingNetwork"
        // Builds a client-bidding partner entry. The same id, name and classname are used once
        // under init.partners and once in a placement's entries. Only params differ between the
        // two uses: the init entry may carry an app_id, while the placement entry may carry none.
        val network = { id: String, name: String, classname: String, params: String ->
            """{"id":"$id","name":"$name","classname":"$classname","mode":"client_bidding","ecpm":1.0,"params":$params}"""
        }
        // A waterfall (no mode) entry, named and placed after its network's package.
        val waterfall = { network: String, params: String ->
            val name = network.lowercase()
            """{"id":"$name","name":"$name","classname":"com.drabenex.xmediator.mediation.$name.XMediator${network}MediationNetwork","ecpm":1.0,"params":$params}"""
        }
        // Each partner is listed once under init with its init params, and again per placement
        // with placement params. The placement keys are the names passed to Interstitial.create,
        // Rewarded.create and Banner.create below.
        val config = folder.newFile("backend.json").apply {
            writeText(
                """{"app_key":"example-app-key","init":{"partners":[${network("aps-slot", "aps", aps, """{"app_id":"app"}""")},
                ${network("google-unit", "google_bidding", google, "{}")},${waterfall("Chartboost", """{"app_id":"app","app_signature":"signature"}""")},
                ${waterfall("InMobi", """{"account_id":"account"}""")},${waterfall("Vungle", """{"app_id":"app"}""")}],"init_timeout":5000,"auction_timeout":5000,
                "stats":{"history_hours":24,"max_history_hours":48},"toggles":[],"remote_config":{},"is_test_device":false},
                "placements":{"aps":{"entries":[${network("aps-slot", "aps", aps, "{}")}]},
                "google":{"entries":[${network("google-unit", "google_bidding", google, "{}")}]},
                "chartboost":{"entries":[${waterfall("Chartboost", """{"location":"Default"}""")}]},
                "inmobi":{"entries":[${waterfall("InMobi", """{"placement_id":"1234"}""")}]},
                "vungle":{"entries":[${waterfall("Vungle", """{"placement_id":"banner"}""")}]}}}"""
            )
        }
        StandInBackend(config).use { backend ->
            // No androidx.startup provider runs under Robolectric: put the process in the foreground as it would be.
            (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
            // startInTestMode returns once the init callback has fired, and it does not check the
            // result; only the load and show events below are asserted.
            val activity = startInTestMode(backend)

            // The list is written from SDK callbacks and read by the conditions given to
            // pumpUntil, so it is synchronized.
            val events = Collections.synchronizedList(mutableListOf<String>())
            // One object serves all three listener interfaces, so interstitial, rewarded and
            // banner events land in the same list in one order. Failure callbacks append their
            // error, so an unexpected failure shows up in the assertion message.
            val listener = object : Interstitial.Listener, Rewarded.Listener, Banner.Listener {
                override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed $loadError" }
                override fun onShowed() { events += "showed" }
                override fun onFailedToShow(showError: ShowError) { events += "failed to show $showError" }
                override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.networkName}" }
                override fun onEarnedReward() { events += "reward" }
                override fun onDismissed() { events += "dismissed" }
            }
            // Pairs each placement key with the network name that impression data must report. The
            // second pair shows that the reported name is the partner entry's name field, not the
            // placement key.
            for ((placement, name) in listOf("aps" to "aps", "google" to "google_bidding", "chartboost" to "chartboost", "inmobi" to "inmobi")) {
                val interstitial = Interstitial.create(placement).apply { this.listener = listener }
                interstitial.load()
                // Waits for the first event, the load outcome, before calling show; the exact
                // order is asserted only at the end.
                pumpUntil { events.isNotEmpty() }
                interstitial.show(activity)
                // An interstitial gives loaded, showed, impression and dismissed, so dismissed
                // marks the end of its four events.
                pumpUntil { "dismissed" in events }
                val rewarded = Rewarded.create(placement).apply { this.listener = listener }
                rewarded.load()
                // After the four interstitial events, a fifth event is the rewarded load outcome.
                pumpUntil { events.size > 4 }
                rewarded.show(activity)
                // Two dismissed entries mean that both the interstitial and the rewarded ad have
                // closed.
                pumpUntil { events.count { it == "dismissed" } == 2 }
                // The rewarded sequence differs from the interstitial one only by the reward
                // event, which must come after the impression and before dismissed.
                assertEquals(
                    listOf("loaded", "showed", "impression $name", "dismissed", "loaded", "showed", "impression $name", "reward", "dismissed"),
                    events,
                )
                // Clearing resets the counts that the pumpUntil conditions above rely on (size >
                // 4, two dismissed) before the next placement.
                events.clear()
            }
            // Banners are tried on the three waterfall placements only. Each banner's view is put
            // into the Activity's content before load is called.
            for (name in listOf("chartboost", "inmobi", "vungle")) {
                val banner = Banner.create(name, Banner.Size.Phone).apply { setListener(listener) }
                activity.setContentView(FrameLayout(activity).apply { addView(banner.view) })
                banner.load()
                // Waits for the impression event, the last event this test asserts for a banner.
                pumpUntil { "impression $name" in events }
                // Vungle's banner adapter only logs the ad's start, so no "showed" is asked of the banners.
                assertEquals(listOf("loaded", "impression $name"), events.filter { it != "showed" }.take(2))
                // The partner's ad view must have been added inside the banner's own view.
                assertTrue((banner.view as ViewGroup).childCount > 0)
                // Each banner is destroyed before the next placement's banner replaces the content
                // view.
                banner.destroy()
                events.clear()
            }
        }
    }
}
