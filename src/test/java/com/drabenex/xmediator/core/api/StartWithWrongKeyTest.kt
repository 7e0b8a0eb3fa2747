/*
 * Starts the SDK against the live backend with a key that differs from the one in
 * example/backend.json, and checks what the start callback reports.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A key the backend rejects: startWith reports a failed InitResult and the SDK stays uninitialized.
 * Own sandbox (a distinct instrumentedPackages entry): the SDK's singletons keep a start's state per class loader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.startwithwrongkey"])
class StartWithWrongKeyTest {

    @Test
    fun startWithWrongKeyFails() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val results = mutableListOf<InitResult>()
            // Only the key differs from a working start, and the host is the running backend, so
            // the failure comes from the backend's answer.
            XMediatorAds.startWith(activity, "wrong-key") { results += it }
            pumpUntil { results.isNotEmpty() }
            // Comparing whole lists checks that there was exactly one result and that it is
            // RequestFailed, the same error an unreachable host gives.
            assertEquals(listOf(InitResult.Error.RequestFailed), results)
            assertFalse(XMediatorAds.isInitialized())
        }
    }
}
