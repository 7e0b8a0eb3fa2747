/*
 * Runs the in-app network testing screen, a list of testable networks where one network can be
 * chosen for testing or have its test stopped. On create, it picks a view model backed by the
 * dependency container when an app key exists, and a not-initialized one otherwise. It then wires
 * the list adapter and collects the view model's state and one-off events on a main-thread
 * coroutine scope. A tap opens a confirmation dialog whose positive button calls the view model.
 * The resulting state flows back to update the selected index and the list. `onDestroy` cancels
 * the scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InAppNetworkTestingActivity : Activity() {
    companion object {
        /**
         * Starts the activity from whatever context the caller passes, with no intent extras.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating InAppNetworkTestingActivity..." }

            context.startActivity(Intent(context, InAppNetworkTestingActivity::class.java))
        }
    }

    /**
     * These lateinit fields are assigned in `initializeViewModel`; `setupListView`,
     * `observeViewModel` and `onDestroy` all read them, so that method has to run first.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var viewModel: InAppNetworkTestingContract
    private lateinit var adapter: NetworksListAdapter
    /**
     * A value of -1 means no network is selected. The field mirrors the latest view state so a tap
     * can choose between the start and stop dialogs.
     */
    private var selectedIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        configureActionBar(R.string.com_weldedor_string_in_app_testing)

        // Order matters: the list view and the collectors read the adapter, scope and view model
        // created here.
        initializeViewModel()
        setupListView()

        observeViewModel()
    }

    override fun onDestroy() {
        // Drops the adapter's reference to this activity's click handler, then cancels the scope
        // so both collectors stop.
        adapter.setOnItemClickListener(null)
        mainScope.cancel()
        super.onDestroy()
    }

    private fun initializeViewModel() {
        mainScope = CoroutineScope(Dispatchers.Main)
        // The view-model choice is made once per activity creation. Whatever the placeholder emits
        // is handled by the same collectors as the real one.
        viewModel = if (DependencyContainer.hasAppKey()) {
            InAppNetworkTestingViewModel(
                getTestableNetworks = GetTestableNetworks(
                    DependencyContainer.debuggingSuiteRepository,
                    DependencyContainer.networkStatusService,
                ),
                getSelectedNetwork = DependencyContainer.getSelectedNetwork,
                saveSelectedNetwork = SaveSelectedNetwork(DependencyContainer.selectedNetworkRepository),
                clearSelectedNetwork = ClearSelectedNetwork(DependencyContainer.selectedNetworkRepository),
            )
        } else {
            NotInitializedInAppNetworkTestingViewModel()
        }
        adapter = NetworksListAdapter()
        // A bound reference, so clicks reach this activity instance until `onDestroy` clears it.
        adapter.setOnItemClickListener(::onNetworkItemClick)
    }

    private fun setupListView() = findViewById<ListView>(R.id.networksList).apply {
        adapter = this@InAppNetworkTestingActivity.adapter
        // When the ListView moves a row to its scrap heap, the row gets a chance to release its
        // state.
        setRecyclerListener(::recycleNetworkItem)
    }

    /**
     * Example: with `selectedIndex` 2, tapping row 2 offers to stop and tapping row 0 offers to
     * start on 0. With -1, every tap offers to start.
     */
    private fun onNetworkItemClick(index: Int) {
        if (index == selectedIndex) {
            showStopTestDialog()
        } else {
            showStartTestDialog(index)
        }
    }

    private fun observeViewModel() {
        // Two separate launches because `collect` suspends until the flow ends; inside one
        // coroutine, the second flow would never be collected.
        mainScope.launch { observeViewState() }
        mainScope.launch { observeSingleEvent() }
    }

    private suspend fun observeViewState() {
        viewModel.viewState.collect { state ->
            refreshSelectedNetwork(state.selectedNetworkIndex)
            adapter.submitList(state.networks)
        }
    }

    private suspend fun observeSingleEvent() {
        viewModel.singleEvent.collect { event ->
            when (event) {
                is InAppNetworkTestingContract.SingleEvent.InitializationError -> {
                    // An initialization error closes the screen through normal back navigation.
                    onBackPressed()
                }
            }
        }
    }

    private fun refreshSelectedNetwork(selectedNetworkIndex: Int) {
        selectedIndex = selectedNetworkIndex
        adapter.selectedNetworkIndex = selectedNetworkIndex
    }

    private fun showStartTestDialog(index: Int) {
        // Only the positive button acts. `selectedIndex` is not changed here but updated later
        // from the view state.
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(
                R.string.com_weldedor_string_in_app_testing_dialog_start_test,
            ) { _, _ ->
                viewModel.onNetworkSelected(index)
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel, ::ignoreDialogClick)
            .show()
    }

    private fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(
                R.string.com_weldedor_string_in_app_testing_dialog_stop_test,
            ) { _, _ ->
                viewModel.stopTest()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel, ::ignoreDialogClick)
            .show()
    }

    /**
     * A no-op handler, so the cancel button only dismisses the dialog.
     */
    private fun ignoreDialogClick(dialog: DialogInterface, i: Int) {}

    /**
     * Every row view the adapter supplies must be a `NetworkItemView`, or this cast throws.
     */
    private fun recycleNetworkItem(view: View) {
        (view as NetworkItemView).onViewRecycled()
    }
}
