/*
 * Reads the lifecycle-tracked top activity, which is null before registration or after it is
 * destroyed.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/** Provides the activity most recently resumed, as tracked by TopActivitiesLifecycleCallbacks. */
class TopActivityProvider : ActivityProvider {
    override fun provide(): Activity? = TopActivitiesLifecycleCallbacks.topActivity
}
