/*
 * Abstracts where the activity for ad work comes from.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/** Supplies the activity that ad loads and shows should use, or null when none is available. */
interface ActivityProvider {
    fun provide(): Activity?
}
