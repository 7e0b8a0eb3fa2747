package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

/**
 * Tiny listener utility that preserves the "expired while unset" edge case.
 *
 * Expirations are forwarded to the attached listener. An expiration that arrives
 * while no listener is attached is delivered to the next non-null listener attached.
 */
internal class ExpirationRelay : AdapterExpirationListener {
    var downstream: AdapterExpirationListener? = null
        private set

    /**
     * Remembers at most one pending expiration; several while unset collapse into one.
     */
    private var expiredWhileUnset: Boolean = false

    fun attach(listener: AdapterExpirationListener?) {
        // A pending expiration is delivered to the new listener before it becomes downstream, and
        // replaying a null attach keeps it pending.
        if (expiredWhileUnset && listener != null) {
            expiredWhileUnset = false
            // The replay sends a fresh info object, not the one originally received.
            listener.onExpired(AdapterExpirationInfo())
        }
        downstream = listener
    }

    override fun onExpired(info: AdapterExpirationInfo) {
        val target = downstream
        if (target == null) {
            expiredWhileUnset = true
        } else {
            target.onExpired(info)
        }
    }
}
