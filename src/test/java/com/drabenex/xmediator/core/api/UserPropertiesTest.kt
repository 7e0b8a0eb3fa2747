/*
 * Sets user properties before any start and waits until XMediatorAds reads them back. It then
 * starts the SDK and inspects the init request logged by the backend. The user id must arrive in a
 * header, and the full properties, custom ones included, in the JSON body.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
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

/** User properties set by the app are read back and travel with the init request (header and body). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.userproperties"])
class UserPropertiesTest {

    @Test
    fun userPropertiesAreStoredAndSent() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // buildCustomProperties collects typed values, and a string added under level is
            // serialized as a JSON string inside custom_properties.
            val properties = UserProperties(userId = "u-1", customProperties = buildCustomProperties { addString("level", "7") })
            XMediatorAds.setUserProperties(properties)
            // setUserProperties stores them on a background thread; start once they are in.
            pumpUntil { XMediatorAds.userProperties == properties }

            var result: InitResult? = null
            // The result value is not checked, only that the init request was sent.
            XMediatorAds.startWith(activity, "example-app-key") { result = it }
            pumpUntil { result != null }
            val init = backend.requests.first { it.path.endsWith("xmediator/init") }
            assertEquals("u-1", init.headers["x-custom-user-id"])
            // The body is matched as exact JSON text, so the field order and the absence of
            // spacing in the serialized user_properties are part of the check.
            assertTrue(init.body.contains("\"user_properties\":{\"user_id\":\"u-1\",\"custom_properties\":{\"level\":\"7\"}}"))
        }
    }
}
