/*
 * Main menu screen of the debugging suite. It wires each button to its screen's launch, passing
 * isLoomit = false where the screen takes it. Two buttons depend on toggles read once in onCreate,
 * and a close item in the options menu finishes the activity. launch is the entry point from
 * outside.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity

/** Main menu of the X3M debugging suite; each button opens one of its screens. */
internal class DebuggingSuiteActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite)

        // This IntegrationReportActivity comes from the x3m report package, not the Loomit report
        // screen.
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener { IntegrationReportActivity.launch(this) }
        findViewById<View>(R.id.buttonInAppTesting).setOnClickListener { InAppNetworkTestingActivity.launch(this) }
        findViewById<View>(R.id.buttonAppInfo).setOnClickListener { AppInfoActivity.launch(this, isLoomit = false) }
        findViewById<View>(R.id.buttonPrivacySettings).setOnClickListener { PrivacySettingsActivity.launch(this, isLoomit = false) }
        // When the toggle is off, the button keeps the visibility the layout declares and gets no
        // click action.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer).apply {
                visibility = View.VISIBLE
                setOnClickListener { EventViewerActivity.launch(this@DebuggingSuiteActivity, isLoomit = false) }
            }
        }
        // Same pattern: the developer settings text becomes visible and clickable only when this
        // toggle is on.
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            findViewById<View>(R.id.developerSettingsText).apply {
                visibility = View.VISIBLE
                setOnClickListener { DeveloperSettingsScreen.showIn(this@DebuggingSuiteActivity, isLoomit = false) }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_close, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_close) {
            finish()
            return true
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }
            // FLAG_ACTIVITY_NEW_TASK lets the suite start from a context that is not an Activity,
            // such as the application context.
            context.startActivity(Intent(context, DebuggingSuiteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
