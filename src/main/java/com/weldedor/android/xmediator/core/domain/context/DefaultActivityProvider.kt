/*
 * Returns the activity given at construction until the system collects it; after that, provide
 * yields null.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import java.lang.ref.WeakReference

/** Provides the activity passed at initialization, held weakly so it can still be collected. */
class DefaultActivityProvider(activity: Activity) : ActivityProvider {
    private val activityReference = WeakReference(activity)

    override fun provide(): Activity? = activityReference.get()
}
