/*
 * Lifecycle callbacks that write DEBUG lines. They appear only when DEBUG passes by default or for
 * the APP-LIFECYCLE category.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Logs when the app moves between foreground and background. */
internal class AppLifecycleLogger : DefaultLifecycleObserver {
    private val category = Category("APP-LIFECYCLE")

    override fun onStart(owner: LifecycleOwner) {
        XMediatorLogger.debug(category) { "App moved to foreground" }
    }

    override fun onStop(owner: LifecycleOwner) {
        XMediatorLogger.debug(category) { "App moved to background" }
    }
}
