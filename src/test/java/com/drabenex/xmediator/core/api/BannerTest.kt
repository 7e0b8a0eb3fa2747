/*
 * Loads a phone-size banner placed in an activity, under Robolectric, with the SDK started in test
 * mode against example/backend.json. It checks that the listener sees a load and then an
 * impression, and that the ad view was inserted. It also checks that a second load arrives from
 * refresh without being requested.
 */
package com.drabenex.xmediator.core.api

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import java.io.File
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // done() is checked before each pass, so an already-true condition costs nothing. Each
        // pass advances the main looper's clock 20 ms and sleeps 20 ms. Within the 20 s deadline,
        // scheduled delays of up to roughly 20 s of looper time can come due.
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
    }

    @Test
    fun loadsIntoItsViewCountsTheViewableImpressionAndRefreshes() {
        StandInBackend(File("example/backend.json")).use { backend ->
            // No androidx.startup provider runs under Robolectric: put the process in the foreground as it would be.
            (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
            val activity = startInTestMode(backend)

            val events = Collections.synchronizedList(mutableListOf<String>())
            val banner = Banner.create("example-banner", Banner.Size.Phone)
            banner.setListener(object : Banner.Listener {
                override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
                override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.networkName}" }
            })
            // The banner's view is attached to the activity's content before load is called.
            activity.setContentView(FrameLayout(activity).apply { addView(banner.view) })
            banner.load()
            pumpUntil { "impression google_ads" in events }
            // take(2) checks order: the first load comes before the first impression, and later
            // refresh events are ignored.
            assertEquals(listOf("loaded", "impression google_ads"), events.take(2))
            assertTrue((banner.view as ViewGroup).childCount > 0)
            pumpUntil { events.count { it == "loaded" } >= 2 }
            // Exactly two loads are expected, so the wait must end on the second load without a
            // third refresh being counted.
            assertEquals(2, events.count { it == "loaded" })
        }
    }
}
