/*
 * Holds a start test and two helpers that the other SDK tests share. pumpUntil drives
 * Robolectric's paused main looper while waiting on background work. startInTestMode points
 * HostSupplier at a backend and waits for the start callback. The test starts the SDK with a
 * client version, then checks the init callback, the SDK's initialized flag and the headers the
 * backend logged on the init request.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * Starts the SDK as an app does, against the stand-in backend, with its configured app key.
 * Each SDK test class takes its own Robolectric sandbox (a distinct instrumentedPackages entry), so the SDK's
 * singletons start fresh instead of keeping an earlier class's start and backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.startwith"])
class StartWithTest {

    @Test
    fun startWithRightKeyInitializes() {
        // Setting configuredHost before startWith makes the SDK send its requests to this
        // backend's url.
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val results = mutableListOf<InitResult>()
            XMediatorAds.startWith(activity, "example-app-key", InitSettings(clientVersion = "1.0")) { results += it }
            pumpUntil { results.isNotEmpty() }
            // single() also fails if the callback fired more than once.
            assertTrue(results.single() is InitResult.Success)
            assertTrue(XMediatorAds.isInitialized())
            // endsWith matches the init path whatever prefix comes before it.
            val init = backend.requests.first { it.path.endsWith("xmediator/init") }
            assertEquals("example-app-key", init.headers["x-app-key"])
            // Settings are fetched before the init request.
            assertEquals("true", init.headers["x-settings-fetched"])
        }
    }
}

/** Pumps the main looper until done() holds or 20 s pass. */
internal fun pumpUntil(done: () -> Boolean) {
    // Polls every 20 ms until a 20 s deadline. On timeout it returns without failing, so callers
    // must assert the awaited state afterwards.
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        // Robolectric's paused main looper runs posted tasks only when idled, so SDK callbacks
        // posted to the main thread arrive only inside this loop.
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives background threads time to post more work before the next idle.
        Thread.sleep(20)
    }
}

/**
 * Points the SDK at the backend and starts it in test mode from a new Activity, as an app does; returns the
 * Activity once the start has answered.
 */
internal fun startInTestMode(backend: StandInBackend): Activity {
    HostSupplier.configuredHost = backend.url
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    var init: InitResult? = null
    // test = true starts the SDK in test mode. The result is kept only to know that the callback
    // has fired.
    XMediatorAds.startWith(activity, "example-app-key", InitSettings(test = true)) { init = it }
    pumpUntil { init != null }
    return activity
}
