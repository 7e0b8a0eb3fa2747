/*
 * Runs under Robolectric and drives the three ad proxies the way a game engine bridge would. It
 * starts a StandInBackend from example/backend.json and points HostSupplier at it. It then starts
 * the SDK, creates interstitial, rewarded and app-open proxies that share one listener class,
 * loads all three, and shows the two that become ready. Each callback is printed and stored in
 * `events`. The test only needs proxy calls to follow a fixed order, with pumpUntil draining the
 * main looper between them: start, create, load, wait for readiness, show, wait for dismissals.
 */
package com.example.unity

import android.app.Activity
import android.os.Looper
import com.drabenex.android.xmediator.unityproxy.appopen.AppOpenProxy
import com.drabenex.android.xmediator.unityproxy.appopen.UnityAppOpenListener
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
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Does Unity's part for the Unity proxy (there is no Unity here): after the SDK starts against the stand-in
 * backend, it creates, loads, checks and shows ads through the three proxies and prints the callbacks' DTOs.
 * Run: mvn -B -ntp test -Dtest=UnityExampleMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class UnityExampleMain {

    /**
     * Written by listener callbacks and read by the last pumpUntil, possibly from different
     * threads, so every access locks on the list itself.
     */
    private val events = mutableListOf<String>()

    /** Unity's listener: one object serves the three formats and prints what it receives. */
    private inner class Listener(private val name: String) :
        UnityInterstitialListener, UnityRewardedListener, UnityAppOpenListener {
        // Each line is tagged with the listener's name, e.g. "rewarded onShowed", so the final
        // wait can count events across formats by their endings.
        private fun print(line: String) = synchronized(events) { events += "$name $line"; println("[unity] $name $line") }
        // Instances are printed as (name, succeeded) pairs, e.g. [(netA, false), (netB, true)]
        // when the first waterfall entry failed and the second filled.
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any>) =
            print("onLoaded waterfall=${loadResult.waterfallId} instances=${loadResult.instances.map { it.name to it.succeeded }}")
        // The partial load result, which may be null, is not printed; only the error's type code
        // and message are.
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) =
            print("onFailedToLoad type=${loadError.type} message=${loadError.message}")
        override fun onPrebiddingFinished(results: Array<PrebidResultDto>) = print("onPrebiddingFinished ${results.size}")
        override fun onShowed() = print("onShowed")
        override fun onFailedToShow(showError: ShowErrorDto) = print("onFailedToShow type=${showError.type} message=${showError.message}")
        override fun onImpression(impressionData: ImpressionDataDto) =
            print("onImpression network=${impressionData.networkName} revenue=${impressionData.revenue}")
        override fun onClicked() = print("onClicked")
        override fun onDismissed() = print("onDismissed")
        override fun onEarnedReward() = print("onEarnedReward")
    }

    @Test
    fun run() {
        // `use` closes the backend when the block ends, even when a step throws. The host is set
        // before startWith so the SDK's requests reach this backend.
        StandInBackend(File("example/backend.json")).use { backend ->
            HostSupplier.configuredHost = backend.url
            // setup() moves the activity through create, start and resume, so it can serve as the
            // context for the SDK and for showing ads.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            var started = false
            // The callback only flips `started`; pumpUntil keeps draining the main looper until it
            // sees the flag or its 20-second deadline passes.
            XMediatorAds.startWith(activity, "example-app-key", InitSettings(test = true)) { result ->
                println("[unity] init result: $result"); started = true
            }
            pumpUntil { started }
            // All three proxies are created only after start has finished, each with its own named
            // Listener so its events can be told apart.
            val interstitial = InterstitialProxy.create(activity, "example-interstitial", true, false, Listener("interstitial"))
            val rewarded = RewardedProxy.create(activity, "example-rewarded", true, false, Listener("rewarded"))
            val appOpen = AppOpenProxy.create(activity, "example-app-open", true, false, Listener("appOpen"))
            // A condition that is already true still runs one idle-and-sleep pass, because the
            // do-while body executes before the check; this lets work posted during creation run.
            pumpUntil { true }
            InterstitialProxy.load(interstitial, null)
            RewardedProxy.load(rewarded, null)
            // The app-open ad is loaded but neither waited on nor shown, so its events only appear
            // in the log.
            AppOpenProxy.load(appOpen, null)
            // The wait covers only the interstitial and the rewarded ad. If 20 seconds pass, the
            // test goes on and shows them anyway; the shows then presumably report onFailedToShow.
            pumpUntil { InterstitialProxy.isReady(interstitial) && RewardedProxy.isReady(rewarded) }
            println("[unity] isReady interstitial=${InterstitialProxy.isReady(interstitial)} rewarded=${RewardedProxy.isReady(rewarded)}")
            InterstitialProxy.show(interstitial, activity)
            RewardedProxy.show(rewarded, activity)
            // Counts onDismissed from any listener. Two dismissals are expected, one for each
            // shown ad; otherwise the wait ends at the deadline without failing the test.
            pumpUntil { synchronized(events) { events.count { it.endsWith("onDismissed") } >= 2 } }
        }
    }

    /**
     * Each pass runs every task queued on the main looper, then sleeps 20 ms so other threads can
     * post more. It returns when `done` is true or the 20-second deadline passes, and it never
     * throws. A condition that never holds costs roughly 1000 passes.
     */
    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < deadline)
    }
}
