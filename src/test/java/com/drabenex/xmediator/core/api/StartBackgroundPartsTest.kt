package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.InitResult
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

// Parts joined at start: a start against an unreachable host fails and stores an init error; the next start
// switches to a fallback host that answers a ping, sends the stored error report, fetches settings and initializes.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.startbackgroundparts"])
class StartBackgroundPartsTest {

    @Test
    fun nextStartSwitchesHostAndSendsStoredInitError() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = "http://127.0.0.1:1/"
            HostSupplier.configuredFallbackHosts = emptyList()
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val results = mutableListOf<InitResult>()
            XMediatorAds.startWith(activity, "example-app-key") { results += it }
            pumpUntil { results.isNotEmpty() }
            assertEquals(listOf(InitResult.Error.RequestFailed), results)
            assertTrue(backend.requests.isEmpty())

            HostSupplier.configuredFallbackHosts = listOf(backend.url)
            XMediatorAds.startWith(activity, "example-app-key") { results += it }
            fun paths() = backend.requests.map { it.path }.toSet()
            pumpUntil { results.size == 2 && "xmediator/errors" in paths() }
            assertTrue(results[1] is InitResult.Success)
            assertTrue(XMediatorAds.isInitialized())
            assertTrue(paths().containsAll(listOf("ping", "xmediator/settings", "xmediator/init", "xmediator/errors")))
            assertTrue(backend.requests.first { it.path == "xmediator/errors" }.body.contains("\"init\""))
        }
    }
}
