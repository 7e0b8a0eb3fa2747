/*
 * Global slot for the current SessionIdProvider. It stays null until set, so readers must handle
 * null.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider

/** The session manager of the running initialization, set before the init sequence starts. */
internal object SessionManagerHolder {
    var sessionManager: SessionIdProvider? = null
}
