/*
 * Declares how the suite starts watching an activity, held weakly, for its opening gesture.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.app.Activity
import java.lang.ref.WeakReference

/** Starts watching for the gesture that offers the debugging suite. */
interface GestureDetector {
    fun start(activityWeakReference: WeakReference<Activity?>)
}
