/*
 * Renders the detail list with two row kinds. An EventDetailHeaderUI binds into a reusable
 * EventDetailHeaderView, and any other item is cast to EventDetailHistoryUI and bound into an
 * inflated layout, with one instance row added per waterfall instance. setItems replaces the list
 * and refreshes every row.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

/** Header rows and history rows of the detail list; each history row lists its waterfall instances. */
internal class EventViewerDetailAdapter : BaseAdapter() {
    private var items: List<EventDetailUI> = emptyList()

    fun setItems(items: List<EventDetailUI>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Two view types let ListView hand a recycled view only to a row of the same kind.
     */
    override fun getViewTypeCount() = 2

    /**
     * 0 marks a header and 1 a history row; this must match the branches of getView.
     */
    override fun getItemViewType(position: Int) = if (items[position] is EventDetailHeaderUI) 0 else 1

    /**
     * Any item that is not a header must be an EventDetailHistoryUI, or the cast throws
     * ClassCastException.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        when (val item = items[position]) {
            is EventDetailHeaderUI ->
                (convertView as? EventDetailHeaderView ?: EventDetailHeaderView(parent.context)).apply { show(item) }
            else -> bindHistory(
                convertView ?: LayoutInflater.from(parent.context)
                    .inflate(R.layout.com_weldedor_layout_list_item_viewer_event_detail, parent, false),
                item as EventDetailHistoryUI,
            )
        }

    private fun bindHistory(view: View, history: EventDetailHistoryUI): View {
        // nodeStyle is a drawable resource id used as the row's background.
        view.setBackgroundResource(history.nodeStyle)
        view.findViewById<TextView>(R.id.eventNumber).text = history.positionInverted.toString()
        view.findViewById<TextView>(R.id.eventName).text = history.event
        view.findViewById<View>(R.id.topDivider).visibility = history.isFirstElementVisibility
        view.findViewById<View>(R.id.dashedLine).visibility = history.verticalLineVisibility
        // Turns the Boolean flag into VISIBLE or GONE, while the other dividers take their
        // visibility values directly.
        view.findViewById<View>(R.id.bottomDivider).visibility = if (history.isNotLastElement) View.VISIBLE else View.GONE
        val container = view.findViewById<LinearLayout>(R.id.instancesContainer)
        // A recycled row still holds the previous item's instance rows, so they are removed before
        // new ones are added.
        container.removeAllViews()
        history.instances.forEach { instance ->
            val row = LayoutInflater.from(view.context).inflate(R.layout.com_weldedor_layout_viewer_event_instance_view, container, false)
            row.findViewById<RemoteImageView>(R.id.networkImage).setNetworkImageUrlByName(instance.imageName)
            row.findViewById<TextView>(R.id.mediationName).apply {
                text = instance.mediationName
                visibility = instance.mediationNameVisibility
            }
            row.findViewById<TextView>(R.id.adNetwork).apply {
                text = instance.adNetworkName
                visibility = instance.adNetworkNameVisibility
            }
            row.findViewById<TextView>(R.id.statusChip).apply {
                text = instance.statusText
                // statusColor is a color resource id, resolved for the row's context.
                setTextColor(ContextCompat.getColor(context, instance.statusColor))
            }
            row.findViewById<TextView>(R.id.latency).text = instance.latencyText
            // The ecpm value is formatted through a string resource instead of being shown raw.
            row.findViewById<TextView>(R.id.ecpm).text = row.context.getString(R.string.com_weldedor_string_ecpm, instance.ecpm)
            container.addView(row)
        }
        return view
    }
}
