/*
 * Shows a debugging-suite menu screen with buttons that open other screens, plus a banner that
 * reports a forced A/B test group. onCreate picks a view model based on whether an app key is
 * present, binds the views, and then starts three main-thread collectors. One collects the forced
 * test from the view model, one collects the shared restart-banner state and one collects the
 * loading state. The first two both call showForcedABTestGroup, which reads the latest value of
 * each source, so an update from either one redraws the banner from the same inputs.
 * partnerVisibility records the banner's intended visibility so that the loading indicator can
 * hide the banner and later restore it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestDialogHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Covers the deprecated resources.getColor(Int) call in setupDeveloperSettings.
 */
@Suppress("DEPRECATION")
internal class LoomitDebuggingSuiteActivity : Activity() {

    /**
     * Assigned once in onCreate. The rest of the class uses it only through the contract, so both
     * implementations must provide the flows and the reset call used below.
     */
    private lateinit var viewModel: LoomitMainMenuContract
    /**
     * Built on Dispatchers.Main so collectors can touch views directly. Cancelling it in onDestroy
     * stops all three collectors and any reset coroutine that is still pending.
     */
    private lateinit var mainScope: CoroutineScope

    /**
     * Latest emission from viewModel.forcedABTest. Null means no forced group, and
     * showForcedABTestGroup then hides the banner unless the restart state is AFTER_RESET.
     */
    private var forcedABTest: ForcedABTestUI? = null
    /**
     * These views are assigned in setupViews, which must run before any collector reads them, or
     * the lateinit access throws.
     */
    private lateinit var containerSelectedPartner: View
    private lateinit var abTestForceMessage: TextView
    private lateinit var forcedGroupText: TextView
    private lateinit var resetABTestButton: Button
    private lateinit var mediatorIconsContainer: LinearLayout

    // Visibility of the partner banner to restore once loading has finished
    private var partnerVisibility = View.GONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite_loomit)
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite, isLoomit = true)

        mainScope = CoroutineScope(Dispatchers.Main)
        // Without an app key the A/B test service is not touched, and the not-initialized
        // implementation is used instead.
        viewModel = if (DependencyContainer.hasAppKey()) {
            LoomitMainMenuViewModel(
                getABTestWithForcedGroupsAction = GetABTestWithForcedGroupsAction(DependencyContainer.abTestService),
                resetABTestGroup = ResetABTestGroup(DependencyContainer.abTestService)
            )
        } else {
            LoomitMainMenuNotInitialized()
        }

        // Views are bound before the collectors are launched because every collector writes to
        // these lateinit fields.
        setupViews()
        // Each flow gets its own coroutine because collect suspends until the scope is cancelled,
        // so one coroutine could not follow two flows.
        mainScope.launch {
            this@LoomitDebuggingSuiteActivity.observeViewModel()
        }
        mainScope.launch {
            this@LoomitDebuggingSuiteActivity.observeABTestUpdates()
        }
        mainScope.launch {
            viewModel.isLoading().collect { isLoading ->
                this@LoomitDebuggingSuiteActivity.showLoadingIndicator(isLoading)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_close, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_close) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The view model's onResume hook runs from onStart, so it also runs when the user comes back
     * from any screen launched by the buttons below.
     */
    override fun onStart() {
        super.onStart()
        viewModel.onResume()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The view model is cleared before the scope is cancelled, and both happen before the platform
     * teardown in super.
     */
    override fun onDestroy() {
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private suspend fun observeViewModel() {
        viewModel.forcedABTest.collect { forcedABTest ->
            this.forcedABTest = forcedABTest
            showForcedABTestGroup()
        }
    }

    private suspend fun observeABTestUpdates() {
        // The emitted value is ignored because showForcedABTestGroup reads the store's current
        // value itself.
        RestartBannerStateStore.state.collect {
            showForcedABTestGroup()
        }
    }

    private fun setupViews() {
        containerSelectedPartner = findViewById(R.id.containerSelectedPartner)
        // Looked up inside the banner container rather than the whole layout.
        abTestForceMessage = containerSelectedPartner.findViewById(R.id.ab_test_force_message)
        forcedGroupText = findViewById(R.id.forcedGroup)
        resetABTestButton = findViewById(R.id.buttonResetABTest)
        mediatorIconsContainer = findViewById(R.id.mediatorIconsContainer)

        findViewById<View>(R.id.buttonAppInfo).setOnClickListener {
            AppInfoActivity.launch(this, isLoomit = true)
        }
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener {
            IntegrationReportActivity.launch(this)
        }
        findViewById<View>(R.id.buttonABTesting).setOnClickListener {
            ABTestActivity.launch(this)
        }
        // When the toggle is off the button keeps whatever visibility the layout gives it and gets
        // no click listener.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    EventViewerActivity.launch(this@LoomitDebuggingSuiteActivity, isLoomit = true)
                }
            }
        }
        findViewById<View>(R.id.buttonPrivacySettings).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                PrivacySettingsActivity.launch(this@LoomitDebuggingSuiteActivity, isLoomit = true)
            }
        }
        setupDeveloperSettings()
    }

    /**
     * Picks one of three outcomes. With no forced test and state AFTER_RESET, it shows a yellow
     * banner with the restart message and hides the group, the icons and the reset button. With no
     * forced test and any other state, it hides the banner. With a forced test, it delegates to
     * renderForcedGroup.
     */
    private fun showForcedABTestGroup() {
        val state = RestartBannerStateStore.state.value
        val forcedABTest = forcedABTest
        // The layout must declare containerSelectedPartner as a LinearLayout, otherwise this cast
        // throws.
        val container = containerSelectedPartner as LinearLayout
        if (forcedABTest == null) {
            if (state == RestartBannerState.AFTER_RESET) {
                container.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
                abTestForceMessage.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_original)
                forcedGroupText.visibility = View.GONE
                mediatorIconsContainer.removeAllViews()
                resetABTestButton.visibility = View.GONE
                containerSelectedPartner.visibility = View.VISIBLE
                // Kept in step with the real visibility so that showLoadingIndicator restores the
                // same state when loading ends.
                partnerVisibility = View.VISIBLE
                return
            }
            containerSelectedPartner.visibility = View.GONE
            partnerVisibility = View.GONE
            return
        }
        renderForcedGroup(
            container,
            abTestForceMessage,
            forcedGroupText,
            resetABTestButton,
            mediatorIconsContainer,
            containerSelectedPartner,
            forcedABTest,
            state
        )
    }

    /**
     * Loading always hides the banner. When loading ends the banner is restored from
     * partnerVisibility rather than recomputed. For example, a VISIBLE banner goes GONE when
     * loading starts and returns to VISIBLE when loading finishes.
     */
    private fun showLoadingIndicator(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.progressBarLoading).visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            containerSelectedPartner.visibility = View.GONE
            return
        }
        containerSelectedPartner.visibility = partnerVisibility
    }

    /**
     * In state AFTER_FORCE_SET the undo runs immediately: the store is cleared and the reset
     * starts with no dialog. In any other state the user confirms in a dialog first. The state is
     * then set to AFTER_RESET, so if the view model then reports no forced test,
     * showForcedABTestGroup shows the restart-to-original banner.
     */
    private fun showResetABTestDialog(forcedABTest: ForcedABTestUI) {
        if (RestartBannerStateStore.state.value == RestartBannerState.AFTER_FORCE_SET) {
            RestartBannerStateStore.clear()
            mainScope.launch {
                viewModel.resetABTest(forcedABTest.abTestId)
            }
        } else {
            ABTestDialogHelper.showResetGroupDialog(this) {
                RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
                mainScope.launch {
                    viewModel.resetABTest(forcedABTest.abTestId)
                }
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names. showForcedABTestGroup passes the same
     * banner view twice, once cast to LinearLayout for the background and once as View for
     * visibility.
     */
    private fun renderForcedGroup(
        containerSelectedPartner: LinearLayout,
        abTestForceMessage: TextView,
        forcedGroupText: TextView,
        resetABTestButton: Button,
        mediatorIconsContainer: LinearLayout,
        containerSelectedPartnerWrapper: View,
        forcedABTest: ForcedABTestUI,
        state: RestartBannerState,
    ) {
        val group = forcedABTest.group.uppercase()
        // Only AFTER_FORCE_SET changes the message, the background and the button label. In other
        // states these keep their layout defaults or whatever the last render set.
        if (state == RestartBannerState.AFTER_FORCE_SET) {
            abTestForceMessage.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_force)
            containerSelectedPartner.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            resetABTestButton.text = getString(R.string.com_weldedor_string_ab_testing_undo_force_group, group)
        }
        // The listener is replaced on every render so it captures the forced test that is
        // currently shown.
        resetABTestButton.setOnClickListener {
            showResetABTestDialog(forcedABTest)
        }
        forcedGroupText.text = group
        forcedGroupText.visibility = View.VISIBLE
        resetABTestButton.visibility = View.VISIBLE
        // Each mediator contributes a drawable resource id, which setImageResource uses below.
        val mediatorIcons = forcedABTest.mediators.map { it.resourceName }
        val density = resources.displayMetrics.density
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Sizes are converted from dp to pixels. At density 2.0 an icon is 80 px in portrait and
        // 48 px in landscape, and the spacing is 16 px.
        val iconSize = ((if (isLandscape) 24 else 40) * density).toInt()
        val iconMarginStart = (8 * density).toInt()

        // Clearing first keeps repeated renders from stacking duplicate icons.
        mediatorIconsContainer.removeAllViews()
        mediatorIcons.forEachIndexed { index, resId ->
            val iconView = ImageView(this).apply {
                setImageResource(resId)
                layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                    // Only icons after the first get a start margin, so the row begins flush with
                    // the container.
                    if (index > 0) marginStart = iconMarginStart
                }
            }
            mediatorIconsContainer.addView(iconView)
        }
        containerSelectedPartnerWrapper.visibility = View.VISIBLE
        partnerVisibility = View.VISIBLE
    }

    private fun setupDeveloperSettings() {
        // When the toggle is off the label stays at its layout visibility and gets no listener.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return
        val developerSettingsText = findViewById<TextView>(R.id.developerSettingsText)
        developerSettingsText.visibility = View.VISIBLE

        val customCountryCode = DeveloperSettingsHelper.customCountryCode
        // A custom country code replaces the layout's label text and turns it the accent colour.
        // Without one, the label is still shown and clickable.
        if (customCountryCode != null) {
            developerSettingsText.text = getString(
                R.string.developer_settings_label_country,
                customCountryCode
            )
            developerSettingsText.setTextColor(resources.getColor(R.color.com_weldedor_color_accent))
        }
        developerSettingsText.setOnClickListener {
            DeveloperSettingsScreen.showIn(this, isLoomit = true)
        }
    }

    companion object {
        /**
         * Can be called from any Context. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such
         * as the application start this screen.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }
            val intent = Intent(context, LoomitDebuggingSuiteActivity::class.java)
            @Suppress("RestrictedApi")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
