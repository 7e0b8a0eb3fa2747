/*
 * Exposes the current session and lets callers register session-change callbacks. Implementations
 * supply the list that observe appends to.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo

/** The current session, and the observers told when a new one starts. */
interface SessionIdProvider {
    val session: SessionInfo
    val sessionChangeObservers: MutableList<InitCallback>

    fun observe(observer: InitCallback) {
        sessionChangeObservers.add(observer)
    }

    fun setSessionTimeout(sessionTimeout: Long)
}
