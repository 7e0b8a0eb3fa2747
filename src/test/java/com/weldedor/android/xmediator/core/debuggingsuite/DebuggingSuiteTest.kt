package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.backend.StandInBackend
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Gathers every view under this one that matches `text` and returns the first, or null when
     * nothing matches.
     */
    private fun View.findViewWithText(text: String): View? = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()

    /** Starts the SDK against the stand-in backend as the example app does, then opens the suite. */
    private fun openSuite(): Intent {
        // The host is set before the initialization check, so every call points the SDK at the
        // backend, even one that skips starting it.
        HostSupplier.configuredHost = backend.url
        // A later call in the same run keeps the existing initialization and only opens the suite
        // again.
        if (!XMediatorAds.isInitialized()) {
            var done = false
            XMediatorAds.startWith(Robolectric.buildActivity(Activity::class.java).setup().get(), "example-app-key",
                InitSettings(test = true)) { done = true }
            // The start callback only flips `done`; pumping the looper lets the queued work that
            // reaches it run.
            pumpUntil { done }
        }
        XMediatorAds.openDebuggingSuite(app)
        // Reading `nextStartedActivity` also removes the intent from the shadow's queue, so each
        // started screen can be read only once.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Polls `done` every 20 ms, idling the main looper each round. With the default 10_000 ms that
     * is at most about 500 rounds.
     */
    private fun pumpUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        // `done` is checked once more after the loop, so a condition met during the last sleep
        // still counts as success.
        return done()
    }

    /** Clicks a button of `from` and builds the screen it starts. */
    @Suppress("UNCHECKED_CAST")
    private fun open(from: Activity, button: Int): Activity {
        from.findViewById<View>(button).performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The clicked button has to start an explicit intent, because `component!!` throws when no
        // component is set.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun openDebuggingSuiteStartsMainScreen() {
        val intent = openSuite()
        assertEquals(LoomitDebuggingSuiteActivity::class.java.name, intent.component?.className)
        val main = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, intent).setup().get()
        assertTrue(main.findViewById<View>(R.id.buttonABTesting).isShown)
    }

    @Test
    fun eachScreenOpensAndShowsItsData() {
        // The toggle is set before the suite opens, so the main menu builds the developer settings
        // entries used near the end.
        XMediatorToggles.setInternalToggles(setOf("debugging_suite_developer_settings"))
        val mainController = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, openSuite()).setup()
        val main = mainController.get()
        // The second suite screen is built directly, with no intent from the SDK.
        val x3m = Robolectric.buildActivity(DebuggingSuiteActivity::class.java).setup().get()

        val appInfo = open(main, R.id.buttonAppInfo)
        assertTrue(pumpUntil { appInfo.findViewById<TextView>(R.id.app_info_text).text.contains("example-app-key") })

        val report = open(main, R.id.buttonIntegrationReport)
        assertTrue(pumpUntil { report.findViewById<LinearLayout>(R.id.sdk_integrations).childCount > 0 })

        val x3mReport = open(x3m, R.id.buttonIntegrationReport)
        assertTrue(pumpUntil { x3mReport.findViewById<TextView>(R.id.app_key).text == "example-app-key" })

        val privacy = open(main, R.id.buttonPrivacySettings)
        assertTrue(privacy.findViewById<TextView>(R.id.x3m_gdpr_applies).text.isNotEmpty())

        val inApp = open(x3m, R.id.buttonInAppTesting)
        assertTrue(pumpUntil { inApp.findViewById<ListView>(R.id.networksList).adapter.count > 0 })

        // A/B tests from the suite's init data; forcing group b marks it as forced.
        val abTests = open(main, R.id.buttonABTesting).findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(pumpUntil { abTests.childCount > 0 })
        // The row is fetched again on each call because the list can rebind its views; child 1 is
        // the second group, b.
        val groupB = { abTests.getChildAt(0).findViewById<LinearLayout>(R.id.groups).getChildAt(1) }
        groupB().performClick()
        // Forcing a group waits for confirmation in a dialog, so the positive button is what
        // applies it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(pumpUntil { groupB().findViewById<View>(R.id.forcedPill).isShown })
        // A width above zero shows that the title, percentage and pill have been laid out, not
        // just made visible.
        assertTrue(pumpUntil { listOf(R.id.groupTitle, R.id.variationPercentage, R.id.forcedPill).all { groupB().findViewById<View>(it).width > 0 } })
        // The main menu reloads the forced groups when it starts again.
        runBlocking { DependencyContainer.abTestRepository.forceGroup(1, "a") }
        // Pausing, stopping and starting again runs the main menu's start path, which must reload
        // the forced groups and show "A" in upper case.
        mainController.pause().stop().start()
        assertTrue(pumpUntil { main.findViewById<TextView>(R.id.forcedGroup).text == "A" })

        // The load emits the events that the event viewer lists.
        XMediatorAds.interstitial.load("example-interstitial")
        val events = open(main, R.id.buttonEventViewer).findViewById<ListView>(R.id.eventsList)
        assertTrue(pumpUntil { events.adapter.count > 0 })
        // Passing a null convertView makes the adapter build a fresh row.
        val row = events.adapter.getView(0, null, events)
        // The placement's name comes from the suite's own init data (general-config/debugging-suite/init).
        assertEquals("Example interstitial", row.findViewById<TextView>(R.id.placementName).text)
        row.performClick()
        val detail = shadowOf(app).nextStartedActivity.let { Robolectric.buildActivity(EventViewerDetailActivity::class.java, it).setup().get() }
        // Null-safe because the detail list may not have built its first row yet.
        val header = { detail.findViewById<ListView>(R.id.eventsList).getChildAt(0)?.findViewById<TextView>(R.id.placementName) }
        assertTrue(pumpUntil { header()?.text == "Example interstitial" && header()!!.width > 0 })
        // Each waterfall instance row shows its latency, e.g. "12ms".
        assertTrue(pumpUntil { detail.findViewById<TextView>(R.id.latency)?.text?.matches(Regex("[0-9.]+[mun]?s")) == true })

        main.findViewById<View>(R.id.developerSettingsText).performClick()
        assertTrue(main.window.decorView.findViewWithText("Open Google's AdInspector")?.isShown == true)
        // The row is the parent of the title view; its `text2` holds the current Xifa.
        val xifaRow = main.window.decorView.findViewWithText("Generate new Xifa")!!.parent as View
        val xifa = xifaRow.findViewById<TextView>(R.id.text2).text.toString()
        xifaRow.performClick()
        // Clicking the row must replace the shown value with a new "Xifa: " value.
        assertTrue(xifaRow.findViewById<TextView>(R.id.text2).text.let { it.startsWith("Xifa: ") && it != xifa })

        // A fake country set in the developer settings shows on the main menu when it is opened again.
        main.window.decorView.findViewWithText("Set fake country code")!!.let { (it.parent as View).performClick() }
        val countryDialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(countryDialog).view as EditText).setText("FR")
        countryDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The value is read from the helper, not from the dialog, so this checks that it was
        // stored.
        assertTrue(pumpUntil { DeveloperSettingsHelper.customCountryCode == "FR" })
        // The SDK is already initialized here, so `openSuite` only fires a new intent, and the
        // fresh main menu must show "FR".
        val reopened = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, openSuite()).setup().get()
        assertTrue(reopened.findViewById<TextView>(R.id.developerSettingsText).text.contains("FR"))
    }

    companion object {
        /**
         * Lazy, so one backend is created on first use and then shared by both tests.
         */
        private val backend by lazy { StandInBackend(File("example/backend.json")) }
    }
}
