/*
 * Shows the events of one placement. launch puts the placement id and a flag into the intent, and
 * onCreate reads them, builds the view model from DependencyContainer repositories and attaches
 * the adapter to the list view. Two main-dispatcher scopes are used. mainScope collects the view
 * model's items into the adapter, its share intents into startActivity, and app visibility
 * changes. tickerScope has its children cancelled when the app goes to the background. onDestroy
 * clears the view model and then cancels both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.EventViewerDetailAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

class EventViewerDetailActivity : Activity() {

    private lateinit var viewModel: EventViewerDetailViewModel
    /**
     * Holds every long-lived collector, so cancelling it in onDestroy stops them all at once.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var binding: EventViewerDetailActivityBinding
    private lateinit var adapter: EventViewerDetailAdapter
    /**
     * Kept apart from mainScope so that a background transition can cancel its children without
     * stopping the item, share or visibility collectors.
     */
    private lateinit var tickerScope: CoroutineScope
    private lateinit var viewerHelper: AppVisibilityState
    /**
     * Read from the intent, and false when the extra is absent; it is only passed on to
     * configureActionBar.
     */
    private var isLoomit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
        setContentView(R.layout.com_weldedor_layout_activity_event_viewer_detail)
        configureActionBar(R.string.com_weldedor_string_event_viewer, isLoomit)

        mainScope = CoroutineScope(CoroutineDispatchers().main)
        tickerScope = CoroutineScope(CoroutineDispatchers().main)

        viewerHelper = AppVisibilityState()

        val application = DependencyContainer.application

        // The non-null assertion makes onCreate throw if the activity is started without
        // EXTRA_PLACEMENT_ID, for example by an intent not built through launch.
        val placementId = intent.getStringExtra(EXTRA_PLACEMENT_ID)!!

        // A new view model is built on every onCreate, so recreating the activity does not keep
        // the previous instance.
        viewModel = EventViewerDetailViewModel(
            placementId = placementId,
            getPlacementDetails = GetPlacementDetails(
                DependencyContainer.eventViewerRepository,
                DependencyContainer.placementRepository
            ),
            eventMapper = ViewerEventMapper(
                networkMappingService = DependencyContainer.adInstanceRepository
            )
        )

        // Must exist before setupFields and setupEventsList, because both read it. The binding
        // itself is only assigned later, in setupEventsList.
        adapter = EventViewerDetailAdapter()

        setupFields()

        setupEventsList()

        observeViewModel()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onDestroy() {
        // The view model is cleared first, then both scopes are cancelled, and super.onDestroy
        // runs last.
        viewModel.onCleared()
        mainScope.cancel()
        tickerScope.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The share action is reported as handled; every other item falls through to the
            // default handling.
            R.id.action_share -> {
                viewModel.onShareClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupFields() {
        mainScope.launch {
            // Each emitted list replaces the adapter's contents, and collection lasts until
            // mainScope is cancelled.
            viewModel.items.collect { items -> adapter.setItems(items) }
        }
    }

    private fun observeViewModel() {
        mainScope.launch {
            // Each share intent the view model emits is started from here.
            viewModel.shareIntent.collect { shareIntent -> startActivity(shareIntent) }
        }
        mainScope.launch {
            viewerHelper.visibility.collect { state -> onAppVisibilityChanged(state) }
        }
    }

    /**
     * On Foreground, notifyDataSetChanged makes the list redraw its rows. On Background,
     * cancelChildren stops running coroutines in tickerScope but does not cancel the scope's own
     * job, so it can launch again later.
     */
    private fun onAppVisibilityChanged(state: AppVisibility) {
        when (state) {
            AppVisibility.Foreground -> {
                tickerFlow(500.milliseconds)
                adapter.notifyDataSetChanged()
            }
            AppVisibility.Background -> tickerScope.coroutineContext.cancelChildren()
        }
    }

    private fun setupEventsList() {
        // Must run after setContentView, because findViewById looks for eventsList in the inflated
        // layout.
        binding = EventViewerDetailActivityBinding.bind(this)
        binding.eventsList.adapter = adapter
        // When the ListView recycles a row, releaseEventView is called with that row's view.
        binding.eventsList.setRecyclerListener { view -> releaseEventView(view) }
    }

    /**
     * The private constructor forces creation through bind, which looks up the list view once.
     */
    class EventViewerDetailActivityBinding private constructor(
        val eventsList: ListView
    ) {
        companion object {
            fun bind(activity: EventViewerDetailActivity): EventViewerDetailActivityBinding {
                return EventViewerDetailActivityBinding(
                    eventsList = activity.findViewById(R.id.eventsList)
                )
            }
        }
    }

    companion object {
        /**
         * Both keys are shared by launch and onCreate, so renaming either one breaks the hand-off
         * of values.
         */
        const val EXTRA_PLACEMENT_ID = "weldedor-param-placement-id"
        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * Packs the placement id and the flag under the keys that onCreate reads, then starts the
         * activity from the given context.
         */
        fun launch(context: Context, placementId: String, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { buildLaunchMessage(isLoomit) }
            val intent = Intent(context, EventViewerDetailActivity::class.java)
            intent.putExtra(EXTRA_PLACEMENT_ID, placementId)
            intent.putExtra(EXTRA_IS_LOOMIT, isLoomit)
            context.startActivity(intent)
        }

        private fun buildLaunchMessage(isLoomit: Boolean): String {
            return "Creating EventViewerDetailActivity... isLoomit: $isLoomit"
        }

        /**
         * The safe cast yields null for views of any other type, so onViewRecycled is only called
         * on ViewerEventView rows.
         */
        private fun releaseEventView(view: View) {
            (view as? ViewerEventView)?.onViewRecycled()
        }
    }
}
