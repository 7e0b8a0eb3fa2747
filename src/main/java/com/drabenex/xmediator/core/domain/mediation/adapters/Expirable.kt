/*
 * Adds a settable expiration listener to an adapter; it stays null until someone assigns one.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

/** A loaded ad the network may expire before it is shown. */
interface Expirable {
    var expirationListener: AdapterExpirationListener?
}
