/*
 * Lets an adapter report that its loaded ad has expired.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

/** Told when a loaded network ad expires. */
interface AdapterExpirationListener {
    fun onExpired(info: AdapterExpirationInfo)
}
