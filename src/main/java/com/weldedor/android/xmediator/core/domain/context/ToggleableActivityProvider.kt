/*
 * Combines two activity providers, preferring the top activity when that toggle is on.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles

/** Chooses between the init activity and the top activity according to the context toggles. */
class ToggleableActivityProvider(
    private val defaultActivityProvider: ActivityProvider,
    private val topActivityProvider: ActivityProvider,
) : ActivityProvider {
    override fun provide(): Activity? {
        val topActivity = if (XMediatorToggles.useTopActivity) topActivityProvider.provide() else null
        // When contextDisableDefaultProvider is set, a null top activity is returned as is instead
        // of falling back to the init activity.
        if (topActivity != null || XMediatorToggles.contextDisableDefaultProvider) return topActivity
        return defaultActivityProvider.provide()
    }
}
