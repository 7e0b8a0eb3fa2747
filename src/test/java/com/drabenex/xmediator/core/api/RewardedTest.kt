/*
 * Runs one rewarded ad through load, show and reward against the example backend config, records
 * the listener callbacks as strings, and asserts their exact order. isReady is polled before
 * showing and checked to be false after the ad is dismissed.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedTest {

    @Test
    fun loadsShowsAndRewardsThroughTheListener() {
        StandInBackend(File("example/backend.json")).use { backend ->
            val activity = startInTestMode(backend)

            val events = Collections.synchronizedList(mutableListOf<String>())
            val rewarded = Rewarded.create("example-rewarded")
            rewarded.listener = object : Rewarded.Listener {
                // Records only whether the load result carries a non-empty waterfall id, so the
                // assertion does not depend on the id's value.
                override fun onLoaded(loadResult: LoadResult) { events += "loaded ${loadResult.waterfallId.isNotEmpty()}" }
                override fun onShowed() { events += "showed" }
                override fun onFailedToShow(showError: ShowError) { events += "failed $showError" }
                override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.networkName}" }
                override fun onDismissed() { events += "dismissed" }
                override fun onEarnedReward() { events += "reward" }
            }
            rewarded.load()
            pumpUntil { rewarded.isReady() }
            rewarded.show(activity)
            pumpUntil { "dismissed" in events }
            // The impression is reported under the partner name from example/backend.json. The
            // reward comes after the impression and before dismissed.
            assertEquals(listOf("loaded true", "showed", "impression google_ads", "reward", "dismissed"), events)
            // A shown ad is used up: the placement is not ready again until another load.
            assertFalse(rewarded.isReady())
            // isAdSpaceCapped is asked about one ad space name, and with this config it must be
            // false.
            assertFalse(rewarded.isAdSpaceCapped("menu"))
        }
    }
}
