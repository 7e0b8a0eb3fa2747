package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.HostSupplier
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialAdsTest {

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun loadsAndShowsByPlacementId() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            var init: InitResult? = null
            XMediatorAds.startWith(activity, "example-app-key", InitSettings(test = true)) { init = it }
            pumpUntil { init != null }

            val ads = XMediatorAds.interstitial
            val placement = "example-interstitial"
            val events = Collections.synchronizedList(mutableListOf<String>())
            ads.addListener(object : InterstitialAds.Listener {
                override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
                override fun onShowed(placementId: String) { events += "showed $placementId" }
                override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failed $placementId $showError" }
                override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression ${impressionData.placementId}" }
                override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
            })
            ads.load(placement)
            pumpUntil { ads.isReady(placement) }
            ads.show(placement, activity)
            // After the dismissal the facade loads the next ad by itself.
            pumpUntil { "dismissed $placement" in events && events.last() == "loaded $placement" }
            assertEquals(
                listOf("loaded $placement", "showed $placement", "impression $placement", "dismissed $placement", "loaded $placement"),
                events
            )
            assertTrue(ads.isReady(placement))
            assertFalse(ads.isAdSpaceCapped("menu"))
        }
    }
}
