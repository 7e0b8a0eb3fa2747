/*
 * Starts the SDK against the local backend and tracks one purchase and one ad-opportunity event.
 * It parses the recorded request bodies with Gson to check that each reached its endpoint with the
 * init request's session id, and with the ad space and SKU intact. Finally it polls the lifetime
 * purchase report until the stored purchase appears as confirmed.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.HostSupplier
import com.google.gson.JsonParser
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Tracked purchase and ad-opportunity events reach the backend with the init's session id; the purchase is kept in Room. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.eventtracker"])
class EventTrackerTest {

    @Test
    fun trackedEventsAreSentAndPurchaseIsStored() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            var result: InitResult? = null
            XMediatorAds.startWith(activity, "example-app-key") { result = it }
            pumpUntil { result != null }

            XMediatorAds.eventTracker.track(PurchaseEvent(1.99, "USD", "sku-1", "coins"))
            XMediatorAds.eventTracker.track(AdOpportunityEvent.interstitial("menu"))
            // Returns the first recorded body whose path ends with the given suffix, or null if no
            // such request has been made yet. The null lets pumpUntil poll on it.
            fun body(path: String) = backend.requests.firstOrNull { it.path.endsWith(path) }?.body
            pumpUntil { body("xmediator/events") != null && body("xmediator/purchase") != null }

            // The init request's session_id is the reference value that both later bodies must
            // repeat.
            val sessionId = JsonParser.parseString(body("xmediator/init")).asJsonObject["session_id"].asString
            // single() requires exactly one event in the batch, so an extra tracked event sent in
            // the same request fails here.
            val event = JsonParser.parseString(body("xmediator/events")).asJsonObject["events"].asJsonArray.single().asJsonObject
            assertEquals("ad_opportunity", event["name"].asString)
            assertEquals(sessionId, event["session_id"].asString)
            assertEquals("menu", event["ad_space"].asString)
            val purchase = JsonParser.parseString(body("xmediator/purchase")).asJsonObject
            assertEquals(sessionId, purchase["session_id"].asString)
            assertEquals("sku-1", purchase["purchase"].asJsonObject["sku"].asString)
            // The backend's USD amount is kept with the purchase (what total_amount_purchases sums) and confirms it.
            fun report() = runBlocking { DependencyContainer.purchasesSegmentation.getLifetimeReport() }?.items
                ?.map { listOf(it.sku, it.quantity, it.amount, it.unconfirmedCount) }
            // The expected row is one purchase of sku-1 worth 1.99 with zero unconfirmed. It is
            // polled for because the zero count appears only after confirmation is stored.
            pumpUntil { report() == listOf(listOf("sku-1", 1, 1.99, 0)) }
            assertEquals(listOf(listOf("sku-1", 1, 1.99, 0)), report())
        }
    }
}
