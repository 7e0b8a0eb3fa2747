/*
 * Shows a debug screen that lists A/B tests and lets the user force or reset a group. onCreate
 * calls setUpViews to build the view model, adapter and main-thread scope. It then collects the
 * view model's abTests flow on that scope, and each emission updates the spinner, the list and the
 * subtitle. A tap on a group goes through showConfirmationDialog, which updates
 * RestartBannerStateStore and then calls the view model from the same scope. onDestroy cancels
 * that scope before it clears the view model.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter.ABTestAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ABTestActivity : Activity() {
    /**
     * All four are assigned only in setUpViews, so reading any of them before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ABTestContract
    private lateinit var mainScope: CoroutineScope
    private lateinit var adapter: ABTestAdapter
    private lateinit var loadingSpinner: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_ab_test)

        configureActionBar(
            R.string.com_weldedor_string_ab_testing_label,
            true
        )

        // This must come before the launch below, because it creates the mainScope and viewModel
        // that the launch uses.
        setUpViews()

        mainScope.launch {
            // Each emission replaces the whole adapter list and re-picks the subtitle. The spinner
            // is hidden on the first emission and stays hidden.
            viewModel.abTests.collect { abTests ->
                loadingSpinner.visibility = View.GONE
                adapter.submitList(abTests)
                showSubtitle(abTests)
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops the collector and any pending force or reset coroutines before
        // the view model is cleared.
        mainScope.cancel()
        viewModel.onCleared()
        super.onDestroy()
    }

    private fun setUpViews() {
        mainScope = CoroutineScope(CoroutineDispatchers().main)

        // The view model built from DependencyContainer services is created only when hasAppKey
        // returns true. Otherwise the screen gets ABTestNotInitialized and touches none of those
        // services.
        viewModel = if (DependencyContainer.hasAppKey()) {
            ABTestViewModel(
                GetInitializationStatus(DependencyContainer.debuggingSuiteRepository),
                GetABTests(DependencyContainer.abTestService),
                ForceABTestGroup(DependencyContainer.abTestService),
                ResetABTestGroup(DependencyContainer.abTestService),
            )
        } else {
            ABTestNotInitialized()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = ABTestAdapter()
        // Every tap goes through showConfirmationDialog, which decides whether to ask before
        // acting.
        adapter.setOnGroupClickListener { groupId, abGroup ->
            showConfirmationDialog(groupId, abGroup)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        loadingSpinner = findViewById(R.id.loadingSpinner)
        // The spinner stays visible until the first abTests emission arrives.
        loadingSpinner.visibility = View.VISIBLE
    }

    // The default subtitle is shown for an empty list, the success subtitle otherwise
    private fun showSubtitle(abTests: List<*>) {
        if (abTests.isEmpty()) {
            findViewById<View>(R.id.subtitleDefault).visibility = View.VISIBLE
            findViewById<View>(R.id.subtitleSuccess).visibility = View.GONE
        } else {
            findViewById<View>(R.id.subtitleDefault).visibility = View.GONE
            findViewById<View>(R.id.subtitleSuccess).visibility = View.VISIBLE
        }
    }

    /**
     * A forced group leads to a reset, and an unforced group is forced by its name. The banner
     * state stored in RestartBannerStateStore records which of the two was done last.
     */
    private fun showConfirmationDialog(groupId: Int, abGroup: ABGroupUI) {
        if (abGroup.isForced) {
            // A group forced in this session is reset right away, without asking
            if (RestartBannerStateStore.state.value == RestartBannerState.AFTER_FORCE_SET) {
                // The AFTER_FORCE_SET state is cleared instead of being replaced with AFTER_RESET,
                // so an immediate force-then-reset leaves no banner state behind.
                RestartBannerStateStore.clear()
                mainScope.launch {
                    viewModel.resetABTest(groupId)
                }
            } else {
                ABTestDialogHelper.showResetGroupDialog(this) {
                    // The state is set only inside the confirm callback, so cancelling the dialog
                    // changes neither the banner state nor the group.
                    RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
                    mainScope.launch {
                        viewModel.resetABTest(groupId)
                    }
                }
            }
        } else {
            ABTestDialogHelper.showForceGroupDialog(this) {
                // AFTER_FORCE_SET is what later lets a reset of a forced group skip the dialog.
                RestartBannerStateStore.setState(RestartBannerState.AFTER_FORCE_SET)
                mainScope.launch {
                    viewModel.forceGroup(groupId, abGroup.name)
                }
            }
        }
    }

    companion object {
        /**
         * The screen needs only a Context; no extras are put on the intent.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating ABTestActivity..." }
            val intent = Intent(context, ABTestActivity::class.java)
            context.startActivity(intent)
        }
    }
}
