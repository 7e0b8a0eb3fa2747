/*
 * Shows the header of an event detail screen: the layout is inflated into this horizontal row, and
 * its child views are looked up once and kept in a holder stored in the view's tag. `show` copies
 * each field of an `EventDetailHeaderUI` into those views, hiding the placement name block when
 * the name is absent. The event timestamp is rendered by the private `date` extension against the
 * current time from the shared `TimeProvider`, as relative text under a day and as an absolute
 * date after that.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import java.text.SimpleDateFormat
import java.util.Locale

class EventDetailHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * `SimpleDateFormat` is not thread-safe; this instance is kept per view and reached only
     * through `date()`.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

    private val dependency: TimeProvider

    init {
        // Read once at construction; every relative label compares the event time against this
        // provider's `now()`.
        dependency = DependencyContainer.defaultTimeProvider
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // Must run before the holder is built, because the holder's `findViewById` calls need
        // these inflated children.
        inflate(context, R.layout.com_weldedor_layout_list_item_detail_header_view, this)
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white_top)
        // The holder lives in the tag so the child lookups happen once, and `viewHolder` casts it
        // back on each use.
        tag = EventDetailHeaderViewHolder(this)
    }

    private val viewHolder get() = tag as EventDetailHeaderViewHolder

    fun show(header: EventDetailHeaderUI) {
        // A null name hides the whole container, so no empty label is left showing.
        if (header.placementName == null) {
            viewHolder.placementNameContainer.visibility = GONE
        } else {
            viewHolder.placementNameContainer.visibility = VISIBLE
            viewHolder.placementName.text = header.placementName
        }
        viewHolder.placementId.text = header.placementId
        viewHolder.date.text = header.timestamp.date()
        viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, header.iconResId))
        viewHolder.mediationName.text = header.mediationName
        viewHolder.mediationName.visibility = header.mediationNameVisibility
        viewHolder.adNetworkName.text = header.adNetworkName
        viewHolder.adNetworkName.visibility = header.adNetworkNameVisibility
        // Chip style, text and background all come from resource ids carried in the header.
        TextViewCompat.setTextAppearance(viewHolder.statusChip, header.chipTextStyle)
        viewHolder.statusChip.text = context.getString(header.chipText)
        viewHolder.statusChip.background = ContextCompat.getDrawable(context, header.chipBackground)
    }

    // Relative time for events younger than a day, absolute date otherwise.
    private fun Long.date(): String {
        val fromTime = this
        val toTime = dependency.now()
        val context = context
        val elapsed = toTime - fromTime
        return when {
            // Anything up to 10 s, including a negative gap from a timestamp ahead of `now()`,
            // gets the fixed "few seconds" text.
            elapsed <= 10_000L -> {
                context.getString(R.string.com_weldedor_string_time_few_seconds_ago)
            }
            elapsed < 60_000L -> {
                // Integer division truncates, so 45_900 ms gives 45. The amount is passed twice:
                // once to pick the plural form and once as the format argument.
                val amount = (elapsed / 1000).toInt()
                val resId = R.plurals.com_weldedor_string_time_plural_seconds_ago
                context.resources.getQuantityString(resId, amount, amount)
            }
            elapsed < 3_600_000L -> {
                // Example: 125_000 ms gives 125_000 / 1000 / 60 = 2 minutes.
                val amount = (elapsed / 1000 / 60).toInt()
                val resId = R.plurals.com_weldedor_string_time_plural_minutes_ago
                context.resources.getQuantityString(resId, amount, amount)
            }
            elapsed < 86_400_000L -> {
                // Example: 7_199_999 ms truncates to 1 hour.
                val amount = (elapsed / 1000 / 60 / 60).toInt()
                val resId = R.plurals.com_weldedor_string_time_plural_hours_ago
                context.resources.getQuantityString(resId, amount, amount)
            }
            else -> {
                // 24 h or older falls back to the fixed dd/MM/yyyy HH:mm:ss pattern.
                dateFormat.format(fromTime)
            }
        }
    }

    /**
     * Each lookup result is assigned to a non-null property, so a layout without one of these ids
     * fails during construction.
     */
    class EventDetailHeaderViewHolder(val root: EventDetailHeaderView) {
        val placementId: TextView = root.findViewById(R.id.placementId)
        val date: TextView = root.findViewById(R.id.date)
        val image: ImageView = root.findViewById(R.id.image)
        val statusChip: TextView = root.findViewById(R.id.statusChip)
        val mediationName: TextView = root.findViewById(R.id.mediationName)
        val adNetworkName: TextView = root.findViewById(R.id.adNetwork)
        val placementName: TextView = root.findViewById(R.id.placementName)
        val placementNameContainer: LinearLayout = root.findViewById(R.id.placementNameContainer)
    }
}
