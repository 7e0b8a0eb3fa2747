/*
 * Loads an interstitial placement whose waterfall has four entries and checks the per-instance
 * results in the LoadResult. Failing entries are reported with their error, and the load goes on
 * to the next entry. The first success wins, and the entries after it are reported as unused. The
 * SDK is started in test mode against a config written to a temporary file. The listener is added,
 * and the load issued, from inside the start callback.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WaterfallAdLoaderTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun failingInstancesFallThroughToTheNextOneAndReportTheirErrors() {
        // Every entry except the first uses this same adapter class, and they differ only in their
        // params.
        val google = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdManagerMediationNetwork"
        val entry = { id: String, classname: String, params: String -> """{"id":"$id","name":"$id","classname":"$classname","ecpm":1.0,"params":$params}""" }
        // Entry order: a classname naming no adapter, the adapter with no adunit_id, one with an
        // adunit_id, and a second with an adunit_id that is never reached.
        val config = folder.newFile("backend.json").apply {
            writeText(
                """{"app_key":"example-app-key","init":{"partners":[{"id":"google","name":"google_ads","classname":"$google","params":{}}],
                "init_timeout":5000,"auction_timeout":5000,"stats":{"history_hours":24,"max_history_hours":48},"toggles":[],"is_test_device":false},
                "placements":{"itt":{"entries":[${entry("missing", "com.example.NoSuchNetwork", "{}")},${entry("no-unit", google, "{}")},
                ${entry("good", google, """{"adunit_id":"u"}""")},${entry("after", google, """{"adunit_id":"u2"}""")}]}}}"""
            )
        }
        StandInBackend(config).use { backend ->
            HostSupplier.configuredHost = backend.url
            var loaded: LoadResult? = null
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The listener and the load sit inside the callback, so the load is issued only after
            // the start has answered.
            XMediatorAds.startWith(activity, "example-app-key", InitSettings(clientVersion = "1.0", test = true)) {
                XMediatorAds.interstitial.addListener(object : InterstitialAds.Listener {
                    override fun onLoaded(placementId: String, loadResult: LoadResult) { loaded = loadResult }
                    override fun onShowed(placementId: String) = Unit
                    override fun onFailedToShow(placementId: String, showError: ShowError) = Unit
                    override fun onDismissed(placementId: String) = Unit
                    override fun onImpression(placementId: String, impressionData: ImpressionData) = Unit
                })
                XMediatorAds.interstitial.load("itt")
            }
            // The same polling as pumpUntil, written out: the main looper is idled every 20 ms for
            // up to 20 s.
            val deadline = System.currentTimeMillis() + 20_000
            while (loaded == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }

            // loaded!! throws a NullPointerException if no load arrived before the deadline.
            val instances = loaded!!.instances
            assertEquals(listOf("missing", "no-unit", "good", "after"), instances.map { it.instance.id })
            // The entry with the unusable classname fails with InvalidClassname, and the one
            // without adunit_id fails with InvalidConfiguration; both are compared by equality.
            assertEquals(listOf(InstanceError.InvalidClassname, InstanceError.InvalidConfiguration()),
                instances.take(2).map { (it as InstanceResult.Failure).error })
            // Only classes are compared for the last two entries: good succeeds, so after is never
            // tried and is reported as Unused.
            assertEquals(listOf(InstanceResult.Success::class, InstanceResult.Unused::class), instances.drop(2).map { it::class })
        }
    }
}
