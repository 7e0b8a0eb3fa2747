package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Resolves the appropriate context for ad loading and display.
 */
internal object ActivityContextResolver {

    /**
     * Resolves the appropriate context for Google Ads loading and display.
     *
     * Decision logic:
     *   • If load parameters require Activity context and the Activity is still alive, use it
     *   • Otherwise, use the Application context
     *
     * @param loadParams Parameters specifying whether Activity context is needed
     * @param activityWeakReference Weak reference to the current Activity
     * @param applicationContext The Application context as fallback
     * @return The context to use for the ad operation
     */
    fun resolveContext(
        loadParams: AdLoadParams,
        activityWeakReference: WeakReference<out Activity>,
        applicationContext: Application,
    ): Context {
        // When the flag is set but the Activity has been collected, this falls through to the
        // Application context instead of returning null.
        if (loadParams.useActivity) {
            val activity = activityWeakReference.get()
            if (activity != null) return activity
        }
        // Also used whenever useActivity is false, even if an Activity is available.
        return applicationContext
    }
}
