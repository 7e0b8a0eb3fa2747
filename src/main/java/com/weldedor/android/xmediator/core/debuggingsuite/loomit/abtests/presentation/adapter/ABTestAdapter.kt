/*
 * Shows the A/B tests in a RecyclerView. Each test binds a card whose group rows are built in code
 * inside a LinearLayout, not as separate list items. The caller pushes a whole new list through
 * submitList and sets one group click listener. Rows look the listener up at click time, so a
 * listener set after binding still applies.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI

/** One card per A/B test with a row per group; a tap on a group reports the test id and the group. */
internal class ABTestAdapter : RecyclerView.Adapter<ABTestAdapter.ViewHolder>() {
    private var abTests: List<ABTestUI> = emptyList()
    private var onGroupClick: (Int, ABGroupUI) -> Unit = { _, _ -> }

    fun submitList(abTests: List<ABTestUI>) {
        this.abTests = abTests
        // Rebinds every card, because no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    fun setOnGroupClickListener(listener: (Int, ABGroupUI) -> Unit) {
        onGroupClick = listener
    }

    override fun getItemCount() = abTests.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_ab_test_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val abTest = abTests[position]
        holder.title.text = abTest.name
        // Holders are recycled, so the previous test's rows must be removed before this test's
        // rows are added; otherwise they would pile up.
        holder.groups.removeAllViews()
        abTest.groups.forEach { group ->
            val row = LayoutInflater.from(holder.itemView.context).inflate(R.layout.com_weldedor_ab_test_group, holder.groups, false)
            // Takes only the first character: "control" gives "C", and an empty name gives an
            // empty letter.
            row.findViewById<TextView>(R.id.groupLetter).text = group.name.take(1).uppercase()
            row.findViewById<TextView>(R.id.groupTitle).text = group.name
            row.findViewById<TextView>(R.id.variationPercentage).text = "${group.percentage}%"
            row.findViewById<View>(R.id.forcedPill).visibility = if (group.isForced) View.VISIBLE else View.GONE
            row.findViewById<View>(R.id.abTestGroupContainer).setBackgroundResource(
                if (group.isForced) R.drawable.com_weldedor_drawable_ab_test_group_selected_background
                else R.drawable.com_weldedor_drawable_ab_test_group_background
            )
            // Passes the test id along with the whole group, so the listener knows which test the
            // tapped group belongs to.
            row.setOnClickListener { onGroupClick(abTest.id, group) }
            holder.groups.addView(row)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.testTitle)
        val groups: LinearLayout = view.findViewById(R.id.groups)
    }
}
