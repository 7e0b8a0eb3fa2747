/*
 * Drives the Unity-facing interstitial and rewarded proxies end to end under Robolectric, against
 * the backend described by example/backend.json. It checks the sequence of DTO callbacks each
 * proxy delivers. One Listener class records events as text lines in a shared list, and pumpUntil
 * runs the main looper until a condition holds. The test walks through a show before load, a load
 * of both ads and a show of both to dismissal, then compares each ad's sequence by filtering on
 * its name prefix.
 */
package com.drabenex.android.xmediator.unityproxy

import android.os.Looper
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener
import com.drabenex.android.xmediator.unityproxy.rewarded.RewardedProxy
import com.drabenex.android.xmediator.unityproxy.rewarded.UnityRewardedListener
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.startInTestMode
import java.io.File
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenProxiesTest {

    /**
     * Wrapped with Collections.synchronizedList so that appends from callbacks and reads inside
     * pumpUntil conditions go through one lock. Every entry starts with the listener's name.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())

    /** Unity's side: one listener object per ad, recording the DTOs it receives. */
    private inner class Listener(private val name: String) : UnityInterstitialListener, UnityRewardedListener {
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any>) {
            // Instances become a list of name-to-success pairs, printed in Kotlin's Pair form. A
            // single successful instance named n prints as "[(n, true)]", which is the shape the
            // final assertions expect.
            events += "$name loaded ${loadResult.instances.map { it.name to it.succeeded }}"
        }
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) { events += "$name failed to load ${loadError.type}" }
        override fun onPrebiddingFinished(results: Array<PrebidResultDto>) {}
        override fun onShowed() { events += "$name showed" }
        override fun onFailedToShow(showError: ShowErrorDto) { events += "$name failed to show ${showError.type}" }
        override fun onImpression(impressionData: ImpressionDataDto) { events += "$name impression ${impressionData.networkName}" }
        override fun onClicked() {}
        override fun onDismissed() { events += "$name dismissed" }
        override fun onEarnedReward() { events += "$name reward" }
    }

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // As a do-while loop, at least one pass always runs. Each pass drains the main looper's
        // ready tasks and sleeps 20 ms so background work can post results. The loop stops when
        // done() is true or after 20 s, without failing, so the assertions report any timeout.
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } while (!done() && System.currentTimeMillis() < deadline)
    }

    @Test
    fun interstitialAndRewardedProxiesLoadShowAndReportDtos() {
        StandInBackend(File("example/backend.json")).use { backend ->
            val activity = startInTestMode(backend)

            val interstitial = InterstitialProxy.create(activity, "example-interstitial", true, false, Listener("interstitial"))
            val rewarded = RewardedProxy.create(activity, "example-rewarded", true, false, Listener("rewarded"))
            // Unity may ask before create's main-thread task has run: not ready, and no exception.
            assertFalse(InterstitialProxy.isReady(interstitial) || RewardedProxy.isReady(rewarded))
            // pumpUntil { true } makes exactly one pass, enough to run the work that create posted
            // to the main thread before show is called.
            pumpUntil { true }
            // Showing before any load yields one failed-to-show NotRequested event, which is the
            // first interstitial entry expected below.
            InterstitialProxy.show(interstitial, activity)
            pumpUntil { events.isNotEmpty() }
            InterstitialProxy.load(interstitial, null)
            RewardedProxy.load(rewarded, null)
            pumpUntil { InterstitialProxy.isReady(interstitial) && RewardedProxy.isReady(rewarded) }
            InterstitialProxy.show(interstitial, activity)
            RewardedProxy.show(rewarded, activity)
            // Both ads are shown back to back, so waiting for two dismissed entries covers both
            // full sequences.
            pumpUntil { events.count { it.endsWith("dismissed") } == 2 }
            // Filtering by prefix checks each ad's own order while ignoring how the two ads'
            // events interleave. The interstitial list has no reward entry because only the
            // rewarded ad reports one.
            assertEquals(listOf("interstitial failed to show ${ShowErrorDto.NotRequested}", "interstitial loaded [(google_ads, true)]",
                "interstitial showed", "interstitial impression google_ads", "interstitial dismissed"), events.filter { it.startsWith("interstitial") })
            assertEquals(listOf("rewarded loaded [(google_ads, true)]", "rewarded showed", "rewarded impression google_ads", "rewarded reward",
                "rewarded dismissed"), events.filter { it.startsWith("rewarded") })
        }
    }
}
