/*
 * Single-method interface that takes a placement id and returns true to permit loading it.
 */
package com.drabenex.xmediator.core.domain.adprovider

/** Decides whether a placement may be loaded. */
interface PlacementPolicy {
    fun isAllowed(placement: String): Boolean
}
