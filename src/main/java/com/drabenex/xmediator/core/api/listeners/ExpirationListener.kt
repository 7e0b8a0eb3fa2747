/*
 * Declares an expiration callback with an empty default body.
 */
package com.drabenex.xmediator.core.api.listeners

/** Told when a loaded ad expired before it was shown and must be loaded again. */
interface ExpirationListener {
    fun onExpired() {}
}
