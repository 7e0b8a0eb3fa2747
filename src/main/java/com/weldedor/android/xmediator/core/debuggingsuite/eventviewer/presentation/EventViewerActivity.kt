/*
 * Shows the stored viewer events in a ListView and keeps visible rows refreshing on a timer.
 * onCreate reads the loomit flag, builds the view model, adapter and two main-thread scopes, binds
 * the list, and then starts pushing the view model's event flow into the adapter. mainScope runs
 * the visibility and event collectors, while tickerScope holds the per-row ticker jobs that the
 * adapter asks for through startTicker. Coming to the foreground creates a fresh 500 ms ticker,
 * and any other visibility cancels those jobs. onDestroy ends both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class EventViewerActivity : Activity() {
    private lateinit var viewModel: EventViewerViewModel
    private lateinit var mainScope: CoroutineScope
    private lateinit var tickerScope: CoroutineScope
    private lateinit var tickerFlow: Flow<Unit>
    private lateinit var adapter: EventViewerAdapter
    private lateinit var binding: EventViewerActivityBinding
    private lateinit var appVisibilityState: AppVisibilityState
    /**
     * Defaults to false when the extra is absent. The flag is passed on to the action bar and to
     * the detail screen.
     */
    private var isLoomit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
        setContentView(R.layout.com_weldedor_layout_activity_event_viewer)
        configureActionBar(title = R.string.com_weldedor_string_event_viewer, isLoomit = isLoomit)
        // setupFields must run before bindViews and observeViewModel, because both use the
        // adapter, view model or scope that it creates.
        setupFields()
        bindViews()

        observeViewModel()
    }

    private fun setupFields() {
        viewModel =
            EventViewerViewModel(
                getLatestEvents =
                    GetLatestEvents(
                        eventViewerRepository = DependencyContainer.eventViewerRepository,
                        placementRepository = DependencyContainer.placementRepository,
                    ),
                eventMapper = ViewerEventMapper(DependencyContainer.adInstanceRepository),
            )
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        // This is kept apart from mainScope so that ticker jobs can be cancelled as a group
        // without stopping the visibility and event collectors.
        tickerScope = CoroutineScope(CoroutineDispatchers().main)
        appVisibilityState = AppVisibilityState()

        // This collector runs until onDestroy cancels mainScope. Each emission goes through
        // onAppVisibilityChanged.
        mainScope.launch {
            appVisibilityState.visibility.collect { onAppVisibilityChanged(it) }
        }

        // The adapter calls openEventDetail when a row is tapped. It calls startTicker when a row
        // wants periodic updates.
        adapter = EventViewerAdapter(::openEventDetail, ::startTicker)
    }

    private fun observeViewModel() {
        mainScope.launch {
            // Each emission replaces the adapter's whole list.
            viewModel.events.collect { events -> adapter.setEvents(events) }
        }
    }

    // Restarts the ticker when the app comes to the foreground and stops every running tick otherwise.
    private fun onAppVisibilityChanged(visibility: AppVisibility) {
        // cancelChildren stops the running ticker jobs but leaves tickerScope open, so rows can
        // start new tickers after the next foreground.
        when (visibility) {
            AppVisibility.Foreground -> {
                // Only tickers launched after this assignment collect the new flow.
                // notifyDataSetChanged rebinds the visible rows so they can request a ticker
                // again.
                tickerFlow = tickerFlow(500.milliseconds)
                adapter.notifyDataSetChanged()
            }

            else -> tickerScope.coroutineContext.cancelChildren()
        }
    }

    private fun openEventDetail(event: ViewerEventUI) {
        EventViewerDetailActivity.launch(this, event.placementId, isLoomit)
    }

    private fun bindViews() {
        binding = EventViewerActivityBinding.bind(this)
        binding.eventsList.adapter = adapter
        // When the ListView recycles a row, a ViewerEventView gets onViewRecycled so it can
        // release its per-row state.
        binding.eventsList.setRecyclerListener {
            if (it is ViewerEventView) {
                it.onViewRecycled()
            }
        }
    }

    override fun onDestroy() {
        // The view model is cleared first, and then both scopes are cancelled. After that, no
        // collector or ticker can call back into the adapter once the activity is gone.
        viewModel.onCleared()
        mainScope.cancel()
        tickerScope.cancel()
        super.onDestroy()
    }

    /**
     * Returns the launched Job. It runs viewAction on every tick of the current tickerFlow until
     * the job is cancelled by a background change or onDestroy.
     */
    private fun startTicker(viewAction: () -> Unit) =
        tickerScope.launch {
            tickerFlow.collect { viewAction() }
        }

    private class EventViewerActivityBinding private constructor(
        val eventsList: ListView,
    ) {
        companion object {
            /**
             * Looks up the list by its id in the layout set in onCreate, so it has to be called
             * after setContentView.
             */
            fun bind(activity: EventViewerActivity): EventViewerActivityBinding {
                return EventViewerActivityBinding(activity.findViewById(R.id.eventsList))
            }
        }
    }

    companion object {
        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * Logs the flag and then starts this activity from the given context. The flag travels as
         * the EXTRA_IS_LOOMIT extra that onCreate reads.
         */
        fun launch(
            context: Context,
            isLoomit: Boolean,
        ) {
            with(context) {
                XMediatorLogger.info(Category.debuggingSuite) { "Creating EventViewerActivity... isLoomit: $isLoomit" }

                startActivity(
                    Intent(this, EventViewerActivity::class.java).apply {
                        putExtra(EXTRA_IS_LOOMIT, isLoomit)
                    },
                )
            }
        }
    }
}
