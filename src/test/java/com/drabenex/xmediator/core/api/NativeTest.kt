package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeLayout
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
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

/** Native ads are off unless the backend sends the "native_ads" toggle (example/backend.json doesn't). */
@RunWith(RobolectricTestRunner::class)
class NativeTest {

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun disabledNativeFailsToLoadAndShowsNothing() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            var init: InitResult? = null
            XMediatorAds.startWith(activity, "example-app-key", InitSettings(test = true)) { init = it }
            pumpUntil { init != null }

            val events = Collections.synchronizedList(mutableListOf<String>())
            val native = Native.create("example-interstitial")
            native.listener = object : Native.Listener {
                override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += "failed to load $loadError" }
                override fun onFailedToShow(showError: ShowError) { events += "failed to show $showError" }
            }
            native.load()
            pumpUntil { events.isNotEmpty() }
            assertFalse(native.isReady())
            native.show(FrameLayout(activity), NativeRenderConfiguration(NativeLayout.LayoutResource(0, emptyMap())), null)
            pumpUntil { events.size > 1 }
            assertEquals(listOf("failed to load Request failed. Http error: Unexpected error: ad type not enabled",
                "failed to show ${ShowError.NotRequested}"), events)
        }
    }
}
