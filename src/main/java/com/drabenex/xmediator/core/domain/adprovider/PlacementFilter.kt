/*
 * Null placements allows every placement; otherwise only listed ones pass, none if empty.
 */
package com.drabenex.xmediator.core.domain.adprovider

class PlacementFilter : PlacementPolicy {

    var placements: Set<String>? = null

    override fun isAllowed(placement: String) =
        placements?.contains(placement) ?: true
}
