/*
 * Optional show hook that passes the ad space name along with the activity.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity

/** A fullscreen ad whose network wants to know the ad space it is shown in. */
interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String)
}
