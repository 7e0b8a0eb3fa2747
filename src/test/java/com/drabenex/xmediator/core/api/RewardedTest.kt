package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedTest {

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun loadsShowsAndRewardsThroughTheListener() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            var init: InitResult? = null
            XMediatorAds.startWith(activity, "example-app-key", InitSettings(test = true)) { init = it }
            pumpUntil { init != null }

            val events = Collections.synchronizedList(mutableListOf<String>())
            val rewarded = Rewarded.create("example-rewarded")
            rewarded.listener = object : Rewarded.Listener {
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
            assertEquals(listOf("loaded true", "showed", "impression google_ads", "reward", "dismissed"), events)
            assertFalse(rewarded.isReady())
            assertFalse(rewarded.isAdSpaceCapped("menu"))
        }
    }
}
