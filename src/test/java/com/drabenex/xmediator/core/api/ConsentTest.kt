/*
 * Exercises the public consent API end to end under Robolectric. Values set through XMediatorAds
 * are read back from both entry points and serialized into the init request the backend records.
 * They are merged with a stored child-directed flag, which a toggle update later clears. The test
 * then reads additional-consent ids from shared preferences and runs the CMP provider's form flow.
 * Each asynchronous step is followed by pumpUntil on the visible result before asserting.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.preference.PreferenceManager
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.di.dataStore
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.consent.ConsentRepository2
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Consent set by the app is read back, sent with init, and its child-directed flag persists until the clean toggle clears it;
 * the CMP service answers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.consent"])
class ConsentTest {

    @Test
    fun consentIsStoredAndSentAndCmpServiceAnswers() {
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val consent = ConsentInformation(hasUserConsent = true, doNotSell = false)
            XMediatorAds.setConsentInformation(consent)
            // The consent is not read back at once, so the test waits until the getter returns the
            // same value before comparing.
            pumpUntil { XMediatorAds.consentInformation == consent }
            // XMediatorSdk exposes the same stored consent as XMediatorAds.
            assertEquals(consent, XMediatorSdk.getConsentInformation())

            var result: InitResult? = null
            XMediatorAds.startWith(activity, "example-app-key") { result = it }
            pumpUntil { result != null }
            // The init body must carry the consent as snake_case JSON with exactly these two
            // values. Because this is a substring match, any change in key order or spacing would
            // break it.
            assertTrue(backend.requests.first { it.path.endsWith("xmediator/init") }.body
                .contains("\"consent\":{\"has_user_consent\":true,\"do_not_sell\":false}"))

            // A child-directed flag is stored after start and read back when a later consent leaves it unset.
            XMediatorAds.setConsentInformation(ConsentInformation(isChildDirected = true))
            pumpUntil { XMediatorAds.consentInformation.isChildDirected == true }
            XMediatorAds.setConsentInformation(ConsentInformation(hasUserConsent = false))
            pumpUntil { XMediatorAds.consentInformation.hasUserConsent == false }
            // The later consent's unset isChildDirected is filled from the stored true.
            // hasUserConsent false replaces the earlier true, and doNotSell keeps its default.
            assertEquals(ConsentInformation(hasUserConsent = false, isChildDirected = true), XMediatorAds.consentInformation)
            // A toggles update with the clean toggle clears the saved flag.
            fun savedFlag() = runBlocking { activity.dataStore.data.first()[ConsentRepository2.childDirectedKey] }
            assertEquals(true, savedFlag())
            XMediatorToggles.setToggles(setOf("xmediator_clean_saved_is_child_directed_enabled"))
            pumpUntil { savedFlag() == null }
            assertNull(savedFlag())

            // Additional consent: the ids before "~dv." are consented; the disclosed ones after it are not.
            @Suppress("DEPRECATION")
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_AddtlConsent", "2~1.35.41~dv.9.21").commit()
            assertEquals(listOf(true, false), listOf(ConsentUtils.hasAcConsent(41), ConsentUtils.hasAcConsent(9)))

            // The Google UMP provider is found; its form is not required and showing it completes without error.
            val cmp = XMediatorAds.CMPProvider
            assertFalse(cmp.isPrivacyFormAvailable(activity))
            var done = false
            var error: CMPError? = null
            // The callback records the error and sets done, so the wait ends whether or not an
            // error comes back.
            cmp.showPrivacyForm(activity) { error = it; done = true }
            pumpUntil { done }
            assertTrue(done)
            assertNull(error)
            cmp.reset(activity)
        }
    }
}
