/*
 * Follows one interstitial through a show before load, a load, a show in an ad space, and
 * dismissal. It checks the listener's exact event list and the ad-opportunity bookkeeping of
 * loaded ads. It also checks per-ad-space capping from the backend config, and that a second
 * interstitial's waterfall request carries a value saved from the first impression.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.di.DependencyContainer
import com.google.gson.JsonParser
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    @Test
    fun loadsShowsAndReportsEachStepToTheListener() {
        StandInBackend(File("example/backend.json")).use { backend ->
            val activity = startInTestMode(backend)

            val events = Collections.synchronizedList(mutableListOf<String>())
            val interstitial = Interstitial.create("example-interstitial")
            interstitial.listener = object : Interstitial.Listener {
                override fun onLoaded(loadResult: LoadResult) { events += "loaded ${loadResult.waterfallId.isNotEmpty()}" }
                override fun onShowed() { events += "showed" }
                override fun onFailedToShow(showError: ShowError) { events += "failed $showError" }
                override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.networkName}" }
                override fun onDismissed() { events += "dismissed" }
            }
            // Showing before loading must fail with NotRequested rather than throw, and that
            // failure becomes the first entry of the expected list.
            interstitial.show(activity)
            interstitial.load()
            pumpUntil { interstitial.isReady() }
            // Ad opportunities count the ad as a loaded ad object from its fill until it is shown.
            val loadedAdObjects = DependencyContainer.adOpportunityResolver.loadedAdObjects
            // The map's values are pairs whose second element is the placement id; exactly one
            // loaded interstitial is expected.
            assertEquals(listOf("example-interstitial"), loadedAdObjects.values.map { it.second })
            interstitial.show(activity, "level_end")
            pumpUntil { "dismissed" in events }
            // Showing removes the entry, so no loaded ad objects remain after dismissal.
            assertTrue(loadedAdObjects.isEmpty())
            assertEquals(listOf("failed ${ShowError.NotRequested}", "loaded true", "showed", "impression google_ads", "dismissed"), events)
            // A shown interstitial is no longer ready, so another load is needed before the next
            // show.
            assertFalse(interstitial.isReady())
            // The backend's capping rule allows one impression an hour in "level_end"; other ad spaces stay open.
            pumpUntil { interstitial.isAdSpaceCapped("level_end") }
            assertTrue(interstitial.isAdSpaceCapped("level_end"))
            assertFalse(interstitial.isAdSpaceCapped("menu"))
            // The impression kept the interstitial's first eCPM: the next waterfall request carries it.
            val next = Interstitial.create("example-interstitial")
            next.load()
            pumpUntil { next.isReady() }
            // The last waterfall request is the one made by next.load(), so its body reflects the
            // state saved by the earlier impression.
            val request = JsonParser.parseString(backend.requests.last { it.path == "xmediator/waterfall" }.body).asJsonObject
            assertEquals(2.5f, request["lts"].asJsonObject["fcpm"].asJsonObject["itt"].asFloat)
        }
    }
}
