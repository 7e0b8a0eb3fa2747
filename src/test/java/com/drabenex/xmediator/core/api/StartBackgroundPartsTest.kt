package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.di.dataStore
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import java.util.Collections
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowLog

/**
 * Parts joined at start: two starts against an unreachable host fail and store an init error each (the first
 * stays pending through the second), and an earlier run's crash exit is reported but not its user-requested exit;
 * the next start switches to a fallback host that answers a ping, sends both stored reports, fetches settings
 * and initializes. The init configuration's circuit breaker then stops waterfall requests after two failures.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.startbackgroundparts"])
class StartBackgroundPartsTest {

    @Test
    fun nextStartSwitchesHostAndSendsStoredInitError() {
        // The backend's settings turn on a toggle that no stored report was made under.
        val backendFile = File.createTempFile("backend", ".json").apply {
            writeText(File("example/backend.json").readText().replace("\"toggles\": []", "\"toggles\": [\"set_after_the_errors\"]"))
        }
        StandInBackend(backendFile).use { backend ->
            HostSupplier.configuredHost = "http://127.0.0.1:1/"
            HostSupplier.configuredFallbackHosts = emptyList()
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val exits = shadowOf(activity.getSystemService(ActivityManager::class.java))
            exits.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_CRASH).setTimestamp(1_000_000).build())
            exits.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_USER_REQUESTED).setTimestamp(2_000_000).build())
            val results = mutableListOf<InitResult>()
            repeat(2) {
                XMediatorAds.startWith(activity, "example-app-key") { results += it }
                pumpUntil { results.size == it + 1 }
            }
            assertEquals(listOf(InitResult.Error.RequestFailed, InitResult.Error.RequestFailed), results)
            assertTrue(backend.requests.isEmpty())
            // Exits are kept as reported by their time in seconds.
            fun reportedExits() = runBlocking { activity.application.dataStore.data.first()[stringSetPreferencesKey("reported_application_exits")] }
            pumpUntil { reportedExits() != null }
            assertEquals(setOf("1000"), reportedExits())

            HostSupplier.configuredFallbackHosts = listOf(backend.url)
            XMediatorAds.startWith(activity, "example-app-key") { results += it }
            fun paths() = backend.requests.map { it.path }.toSet()
            fun initErrors() = backend.requests.count { it.path == "xmediator/errors" && it.body.contains("\"init\"") }
            pumpUntil { results.size == 3 && initErrors() == 2 }
            assertTrue(results[2] is InitResult.Success)
            assertTrue(XMediatorAds.isInitialized())
            assertTrue(paths().containsAll(listOf("ping", "xmediator/settings", "xmediator/init")))
            assertEquals(2, initErrors())
            // The stored reports are logged with the toggles they were made under.
            val reportLogs = ShadowLog.getLogs().filter { it.msg.startsWith("[ERROR-TRACKING] {") }
            assertTrue(reportLogs.isNotEmpty() && reportLogs.none { "set_after_the_errors" in it.msg })

            // Two failed waterfall requests open the breaker: a third load reaches no host, not even one that answers.
            HostSupplier.configuredFallbackHosts = emptyList()
            backend.close()
            val failures = Collections.synchronizedList(mutableListOf<LoadError>())
            fun load() = Interstitial.create("example-interstitial").apply {
                listener = object : Interstitial.Listener {
                    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failures += loadError }
                }
            }.load()
            repeat(2) { load(); pumpUntil { failures.size == it + 1 } }
            StandInBackend(File("example/backend.json")).use { revived ->
                HostSupplier.configuredFallbackHosts = listOf(revived.url)
                load()
                pumpUntil { failures.size == 3 }
                assertEquals(3, failures.size)
                assertTrue(revived.requests.none { it.path == "xmediator/waterfall" })
            }
        }
    }
}
