package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

// Remembers an expiration that arrived before a listener was attached and replays it once one is set.
internal class ExpirationHolder : AdapterExpirationListener {
    private var expired = false
    var listener: AdapterExpirationListener? = null
        set(listener) {
        // Several expirations before a listener is set collapse into one replay, which carries a
        // fresh AdapterExpirationInfo rather than the one received. Passing null keeps the pending
        // flag.
        if (expired && listener != null) {
            expired = false
            listener.onExpired(AdapterExpirationInfo())
        }
        field = listener
    }

    override fun onExpired(info: AdapterExpirationInfo) {
        listener?.onExpired(info) ?: run { expired = true }
    }
}
