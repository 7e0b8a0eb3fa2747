/*
 * Reports adapters that stay reachable after release. Each call prunes collected references, logs
 * the ones still alive, and then records the new instance weakly.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

/** Watches released adapters: one still reachable on a later release is reported as leaked. */
internal interface LeakDetector {
    fun release(instance: Any)
}

internal object DefaultLeakDetector : LeakDetector {
    private val category = Category("LEAK-DETECTOR")
    /**
     * Weak references, so tracking never keeps an adapter alive. The list is only touched inside
     * the synchronized release.
     */
    private val released = mutableListOf<WeakReference<Any>>()

    @Synchronized
    override fun release(instance: Any) {
        // Dropping cleared references first keeps the list from growing with collected adapters
        // and limits logging to live ones.
        released.removeAll { it.get() == null }
        released.forEach { reference ->
            reference.get()?.let { XMediatorLogger.debug(category) { "Released adapter still in memory: $it" } }
        }
        // The new instance is added after the scan, so it is only checked from the next release
        // on. For example, releasing A and then B logs A during B's call if A is still reachable.
        released.add(WeakReference(instance))
    }
}
