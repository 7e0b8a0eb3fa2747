/*
 * Hosts ExampleActivity in a Robolectric test, using a StandInBackend started from
 * example/backend.json. It redirects ExampleActivity.log into a list and launches the activity
 * with an app key taken from a system property. It then drains the main looper until a terminal
 * step is logged or 30 seconds pass.
 */
package com.example.xmediatorapp

import android.content.Intent
import android.os.Looper
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.utils.HostSupplier
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example app's host: runs ExampleActivity under Robolectric against the stand-in backend (a loopback
 * server answering from example/backend.json) and prints what each step returned.
 * Run: mvn -B -ntp test -Dtest=ExampleMain -Dsurefire.failIfNoSpecifiedTests=false [-Dexample.appKey=KEY]
 */
@RunWith(RobolectricTestRunner::class)
class ExampleMain {

    @Test
    fun run() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val steps = mutableListOf<String>()
            // Must be set before the activity is built, since onCreate already logs through this
            // hook. The list is locked because callbacks may log from other threads.
            ExampleActivity.log = { line -> synchronized(steps) { steps += line }; println("[example] $line") }
            // Falls back to "example-app-key" when -Dexample.appKey is not given.
            val intent = Intent().putExtra(ExampleActivity.EXTRA_APP_KEY, System.getProperty("example.appKey", "example-app-key"))
            Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
            val deadline = System.currentTimeMillis() + 30_000
            // The loop exits quietly on timeout; reaching the deadline does not fail the test.
            while (System.currentTimeMillis() < deadline && synchronized(steps) { steps.none(::isLastStep) }) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }

    /**
     * The run ends when init failed, when the rewarded ad (the last one expected to finish) was
     * dismissed, or when it failed to load.
     */
    private fun isLastStep(line: String) =
        line == "isInitialized: false" || line.startsWith("dismissed ${ExampleActivity.REWARDED}") ||
            line.startsWith("failed to load ${ExampleActivity.REWARDED}")
}
