package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

/**
 * Expiration listener wrapper which wraps any ongoing timeout expiration notification, eventually
 * triggering listener right after assignment
 * 
 * @constructor Create empty Replay once expiration listener
 */
internal class ReplayOnceExpirationListener : AdapterExpirationListener {
    private var expired = false
    var delegate: AdapterExpirationListener? = null
        set(value) {
            // Upon delegate assignment, if an expiration happened while a delegate wasn't assigned
            // trigger it at this moment
            if (expired && value != null) {
                // The pending expiration is consumed before notifying, so each missed expiration
                // is replayed at most once; later assignments replay nothing.
                expired = false
                // The original info is not kept, so the replay always carries a fresh default
                // AdapterExpirationInfo.
                value.onExpired(AdapterExpirationInfo())
            }
            // The field is set after the replay, so a delegate that reads the listener during the
            // replay still sees the previous value.
            field = value
        }

    override fun onExpired(info: AdapterExpirationInfo) {
        // The delegate is read once, so a concurrent reassignment cannot switch it between the
        // null check and the call.
        delegate.let {
            if (it == null) {
                // Try to expire on delegate assignment
                expired = true
            } else {
                it.onExpired(info)
            }
        }
    }
}
