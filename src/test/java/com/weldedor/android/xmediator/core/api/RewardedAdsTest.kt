package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.pumpUntil
import com.drabenex.xmediator.core.api.startInTestMode
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedAdsTest {

    @Test
    fun loadsShowsAndRewardsByPlacementId() {
        StandInBackend(File("example/backend.json")).use { backend ->
            val activity = startInTestMode(backend)

            val ads = XMediatorAds.rewarded
            val placement = "example-rewarded"
            // The list is synchronized because the callbacks append to it while the test thread
            // reads it in its wait conditions.
            val events = Collections.synchronizedList(mutableListOf<String>())
            ads.addListener(object : RewardedAds.Listener {
                override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
                override fun onShowed(placementId: String) { events += "showed $placementId" }
                override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failed $placementId $showError" }
                override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression ${impressionData.placementId}" }
                override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
                // The reward entry must land between "impression" and "dismissed" for the final
                // list to match.
                override fun onEarnedReward(placementId: String) { events += "reward $placementId" }
            })
            ads.load(placement)
            pumpUntil { ads.isReady(placement) }
            ads.show(placement, activity)
            // After the dismissal the facade loads the next ad by itself.
            pumpUntil { "dismissed $placement" in events && events.last() == "loaded $placement" }
            // A failed show would add a "failed" entry and leave out the reward, so this
            // comparison would fail.
            assertEquals(
                listOf("loaded $placement", "showed $placement", "impression $placement", "reward $placement", "dismissed $placement", "loaded $placement"),
                events
            )
            assertTrue(ads.isReady(placement))
            assertFalse(ads.isAdSpaceCapped("menu"))
        }
    }
}
