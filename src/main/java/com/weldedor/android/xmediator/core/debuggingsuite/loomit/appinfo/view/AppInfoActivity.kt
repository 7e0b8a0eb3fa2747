/*
 * Shows a debugging screen with app info text and a share action. onCreate reads the isLoomit
 * flag, picks a presenter and starts two main-thread collectors on its flows. The share menu item
 * only asks the presenter for text, which comes back through the second collector as a chooser.
 * onDestroy stops the collectors and then clears the presenter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AppInfoActivity : Activity() {

    private lateinit var presenter: AppInfoContract
    /**
     * Runs on the main dispatcher so collectors can touch views directly. Cancelling it in
     * onDestroy ends both collections.
     */
    private lateinit var mainScope: CoroutineScope
    private var isLoomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        // A missing extra defaults to false. The value set by launch is passed on to the action
        // bar setup.
        isLoomit = intent.getBooleanExtra("isLoomit", false)
        setContentView(R.layout.com_weldedor_layout_activity_app_info)
        configureActionBar(R.string.com_weldedor_string_app_info_label, isLoomit)

        // Without an app key, none of the GetAppInfo dependencies are built and a placeholder
        // presenter is used instead.
        presenter = if (DependencyContainer.hasAppKey()) {
            AppInfoViewModel(
                GetAppInfo(
                    DependencyContainer.requireApplication().applicationContext,
                    DependencyContainer.debuggingSuiteRepository,
                    DependencyContainer.trackingDataSource,
                    consentRepository = DependencyContainer.consentSettings,
                    testDeviceSettingsRepository = DependencyContainer.debugModeProvider,
                    sessionParamsRepositoryDefault = InitRepository
                )
            )
        } else {
            AppInfoNotInitialized()
        }

        // Must run after presenter is assigned, since both collectors read its flows.
        addAppInfo()
    }

    private fun addAppInfo() {
        // Renders the app info as the presenter publishes it
        mainScope.launch {
            presenter.appInfo.collect { appInfo ->
                findViewById<TextView>(R.id.app_info_text).text = appInfo?.toString()
            }
        }
        // Opens the share sheet with the text the presenter prepares
        mainScope.launch {
            presenter.shareText.collect { text ->
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                }, null))
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // No intent is built here. The presenter emits text on shareText, and the collector in
        // addAppInfo turns it into the chooser.
        return if (item.itemId == R.id.action_share) {
            presenter.onShareClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Cancelled before onCleared so no collector keeps running against a presenter that is
        // being torn down.
        mainScope.cancel()
        presenter.onCleared()
        super.onDestroy()
    }

    companion object {
        /**
         * Entry point for other screens. The flag travels as the "isLoomit" extra that onCreate
         * reads back.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating AppInfoActivity... isLoomit: $isLoomit" }
            context.startActivity(Intent(context, AppInfoActivity::class.java).apply {
                putExtra("isLoomit", isLoomit)
            })
        }
    }
}
