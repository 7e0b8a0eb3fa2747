/*
 * Places a single inflated launch button in the bottom end corner of the activity's content frame.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.R

/** Adds a launch button over the activity's content; tapping it removes the button and runs onClick. */
class FloatingButton {
    fun showIn(activity: Activity, layout: Int, onClick: () -> Unit) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Any earlier button with the same id is removed first, so repeated calls leave only one
        // on screen.
        content.findViewById<View>(R.id.fabDebugger)?.let { content.removeView(it) }
        val button = activity.layoutInflater.inflate(layout, content, false)
        button.id = R.id.fabDebugger
        button.setOnClickListener {
            // The button removes itself before onClick runs, so the callback starts with the
            // button already gone.
            content.removeView(button)
            onClick()
        }
        content.addView(
            button,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END,
            ),
        )
    }
}
