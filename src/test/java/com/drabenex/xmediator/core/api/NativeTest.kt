/*
 * Checks that when native ads are not enabled, a native load fails with a request error naming the
 * disabled ad type. A following show then reports NotRequested without rendering anything. Events
 * are captured as strings in the order the listener receives them.
 */
package com.drabenex.xmediator.core.api

import android.widget.FrameLayout
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeLayout
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Native ads are off unless the backend sends the "native_ads" toggle (example/backend.json doesn't). */
@RunWith(RobolectricTestRunner::class)
class NativeTest {

    @Test
    fun disabledNativeFailsToLoadAndShowsNothing() {
        StandInBackend(File("example/backend.json")).use { backend ->
            val activity = startInTestMode(backend)

            val events = Collections.synchronizedList(mutableListOf<String>())
            // A native ad is created for the interstitial placement id; the asserted failure
            // message names the disabled ad type.
            val native = Native.create("example-interstitial")
            native.listener = object : Native.Listener {
                override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed to load $loadError" }
                override fun onFailedToShow(showError: ShowError) { events += "failed to show $showError" }
            }
            native.load()
            // Waits only for the first event, the load failure, after which isReady is false.
            pumpUntil { events.isNotEmpty() }
            assertFalse(native.isReady())
            // The layout resource id of 0 and the empty component mapping are never used here,
            // because with no loaded ad, show reports NotRequested.
            native.show(FrameLayout(activity), NativeRenderConfiguration(NativeLayout.LayoutResource(0, emptyMap())), null)
            pumpUntil { events.size > 1 }
            // The whole list is compared, so any extra callback, such as onLoaded, would fail the
            // test.
            assertEquals(listOf("failed to load Request failed. Http error: Unexpected error: ad type not enabled",
                "failed to show ${ShowError.NotRequested}"), events)
        }
    }
}
