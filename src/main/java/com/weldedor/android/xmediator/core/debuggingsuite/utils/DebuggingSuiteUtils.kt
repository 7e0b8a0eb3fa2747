/*
 * Gathers small helpers for the suite's screens: action bar styling, a repeating ticker flow, and
 * a dp-to-pixel conversion.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import com.drabenex.xmediator.core.R
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Titles the activity's action bar and colours it for the Loomit or the X3M suite. */
@Suppress("DEPRECATION")
fun Activity.configureActionBar(title: Int, isLoomit: Boolean = false) {
    // Nothing happens when the activity has no action bar.
    actionBar?.apply {
        setTitle(title)
        val color = if (isLoomit) R.color.com_weldedor_color_loomit_blue else R.color.com_weldedor_color_x3m_red
        // Uses getColor without a theme, which is deprecated; hence the suppression on this
        // function.
        setBackgroundDrawable(ColorDrawable(resources.getColor(color)))
        setLogo(if (isLoomit) R.drawable.com_weldedor_drawable_loomit_logo_s else R.drawable.com_weldedor_drawable_x3m_logo)
        setDisplayUseLogoEnabled(true)
        setDisplayShowHomeEnabled(true)
    }
}

/** Emits right away and then once every period, until the collector is cancelled. */
fun tickerFlow(period: Duration): Flow<Unit> = flow {
    // The loop ends only through cancellation, which emit and delay observe. The first value
    // arrives with no wait. With a 5-second period, later values follow about every 5 seconds plus
    // however long the collector takes.
    while (true) {
        emit(Unit)
        delay(period)
    }
}

/** Converts dp to pixels with the system display density. */
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
