/*
 * Renders the event list. The screen pushes complete lists through setEvents, and getView binds
 * each row into a ViewerEventView. Each bind starts a ticker through the supplied startTicker and
 * keeps the returned Job, whose callback rewrites the row's elapsed-time label. A reused row
 * cancels its previous Job first, so it never keeps updating the time of an event it no longer
 * shows. onViewRecycled cancels the ticker as well. Elapsed time is measured against
 * DependencyContainer.defaultTimeProvider, with event timestamps in milliseconds.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

/** Rows of the event list; each row asks for a ticker to keep its elapsed time current. */
internal class EventViewerAdapter(
    private val onEventClick: (ViewerEventUI) -> Unit,
    private val startTicker: (() -> Unit) -> Job,
) : BaseAdapter() {
    /**
     * Replaced wholesale, never mutated in place.
     */
    private var events: List<ViewerEventUI> = emptyList()

    fun setEvents(events: List<ViewerEventUI>) {
        this.events = events
        // Redraws every visible row, which rebinds each one and restarts its ticker.
        notifyDataSetChanged()
    }

    override fun getCount() = events.size

    override fun getItem(position: Int) = events[position]

    /**
     * Ids are positions, so they are not stable across setEvents calls.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Only a ViewerEventView is reused; any other convertView is discarded and a new row is
        // inflated.
        val view = convertView as? ViewerEventView ?: ViewerEventView(parent.context)
        val event = events[position]
        view.show(event, startTicker)
        // The listener is set again on every bind, so a reused row reports its current event and
        // not an earlier one.
        view.setOnClickListener { onEventClick(event) }
        return view
    }
}

/**
 * One list row; the layout is inflated into this LinearLayout, and its child views are looked up
 * once in init.
 */
internal class ViewerEventView(context: Context) : LinearLayout(context) {
    private val image: ImageView
    private val placementId: TextView
    private val placementName: TextView
    private val date: TextView
    private val statusChip: TextView
    private val mediationName: TextView
    private val adNetwork: TextView
    /**
     * The Job of the running elapsed-time updater, or null before the first bind and after
     * onViewRecycled.
     */
    private var ticker: Job? = null

    init {
        inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event, this)
        image = findViewById(R.id.image)
        placementId = findViewById(R.id.placementId)
        placementName = findViewById(R.id.placementName)
        date = findViewById(R.id.date)
        statusChip = findViewById(R.id.statusChip)
        mediationName = findViewById(R.id.mediationName)
        adNetwork = findViewById(R.id.adNetwork)
    }

    fun show(event: ViewerEventUI, startTicker: (() -> Unit) -> Job) {
        image.setImageResource(event.adTypeIcon)
        placementId.text = event.placementId
        placementName.text = event.placementName
        // A null name hides the field entirely instead of leaving an empty gap.
        placementName.visibility = if (event.placementName == null) GONE else VISIBLE
        // chipStyle is a text appearance style resource and backgroundStyle a drawable resource;
        // both are resolved on every bind.
        TextViewCompat.setTextAppearance(statusChip, event.chipStyle)
        // The Int overload of setText, so eventType must be a string resource id.
        statusChip.setText(event.eventType)
        statusChip.background = ContextCompat.getDrawable(context, event.backgroundStyle)
        mediationName.text = event.mediationName
        // The visibility ints are passed straight through, so they must be View.VISIBLE, INVISIBLE
        // or GONE.
        mediationName.visibility = event.mediationNameVisibility
        adNetwork.text = event.adNetworkName
        adNetwork.visibility = event.adNetworkNameVisibility
        // Stops the ticker of the event this view showed before, so two updaters never write to
        // the same label.
        ticker?.cancel()
        // date is written only from this callback, so it keeps its old text until startTicker
        // invokes the lambda.
        ticker = startTicker { date.text = elapsedText(event.timestamp) }
    }

    /**
     * Stops the updater and drops the Job; a later show starts a new one.
     */
    fun onViewRecycled() {
        ticker?.cancel()
        ticker = null
    }

    /**
     * Integer division truncates. Example: an age of 75000 ms gives 75 s, which falls in the
     * minutes branch as 75 / 60 = 1 minute, and 4000 s gives 1 hour. An age of 10 s or less,
     * including a negative one from a timestamp ahead of now, shows the few-seconds text.
     */
    private fun elapsedText(timestamp: Long): String {
        val seconds = ((DependencyContainer.defaultTimeProvider.now() - timestamp) / 1000).toInt()
        return when {
            seconds <= 10 -> context.getString(R.string.com_weldedor_string_time_few_seconds_ago)
            // Covers 11 to 59 seconds; the count is passed both as the plural quantity and as the
            // format argument.
            seconds < 60 -> resources.getQuantityString(R.plurals.com_weldedor_string_time_plural_seconds_ago, seconds, seconds)
            seconds < 3600 -> resources.getQuantityString(R.plurals.com_weldedor_string_time_plural_minutes_ago, seconds / 60, seconds / 60)
            else -> resources.getQuantityString(R.plurals.com_weldedor_string_time_plural_hours_ago, seconds / 3600, seconds / 3600)
        }
    }
}
