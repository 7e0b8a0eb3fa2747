/*
 * Turns on native ads locally and puts the process in the foreground before starting the SDK. It
 * then loads a native ad and renders it into a FrameLayout set as the activity's content, using a
 * platform two-line list layout. It waits for a second impression to show that the ad refreshed.
 * The listener records events as strings, and pumpUntil advances the main looper between checks.
 */
package com.drabenex.xmediator.core.api

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.domain.native_.NativeLayout
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.io.File
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With the "native_ads" toggle on, a native ad loads through the Google adapter, renders into the app's layout and refreshes. */
@RunWith(RobolectricTestRunner::class)
class NativeLoadAndShowTest {

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // done() is checked first. Each pass advances the main looper's clock by 20 ms and sleeps
        // 20 ms, giving up after 20 s without failing.
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
    }

    @Test
    fun loadsRendersIntoTheContainerAndRefreshes() {
        StandInBackend(File("example/backend.json")).use { backend ->
            XMediatorToggles.setToggles(setOf("native_ads"))
            (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
            val activity = startInTestMode(backend)

            val events = Collections.synchronizedList(mutableListOf<String>())
            val native = Native.create("example-native")
            native.listener = object : Native.Listener {
                override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
                override fun onShowed() { events += "showed" }
                override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.networkName}" }
                override fun onFailedToShow(showError: ShowError) { events += "failed to show $showError" }
            }
            native.load()
            pumpUntil { "loaded" in events }
            // isReady is true once onLoaded has fired and before show is called.
            assertTrue(native.isReady())

            val container = FrameLayout(activity).also { activity.setContentView(it) }
            // The layout maps the title and body components to the platform list item's text1 and
            // text2 views. This lets the body text be read back from text2 after rendering.
            val layout = NativeLayout.LayoutResource(android.R.layout.simple_list_item_2,
                mapOf(NativeComponent.TITLE_LABEL to android.R.id.text1, NativeComponent.BODY_LABEL to android.R.id.text2))
            native.show(container, NativeRenderConfiguration(layout), null)
            pumpUntil { "showed" in events }
            // Here the impression is reported before showed, and the first three entries fix that
            // order.
            assertEquals(listOf("loaded", "impression google_ads", "showed"), events.take(3))
            // The rendered body text comes from the ad served for example-native-unit.
            assertEquals("Native test ad of example-native-unit", container.findViewById<TextView>(android.R.id.text2).text.toString())

            pumpUntil { events.count { it == "impression google_ads" } >= 2 }
            // A second impression with no second show call means the ad refreshed inside the same
            // container. Exactly two are expected when the wait ends.
            assertEquals(2, events.count { it == "impression google_ads" })
        }
    }
}
