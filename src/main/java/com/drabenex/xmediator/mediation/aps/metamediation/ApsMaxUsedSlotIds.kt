/*
 * A set shared by all threads that records the APS slot ids already used for MAX requests.
 */
package com.drabenex.xmediator.mediation.aps.metamediation

import java.util.concurrent.ConcurrentSkipListSet

internal object ApsMaxUsedSlotIds {
    private val slotIds = ConcurrentSkipListSet<String>()

    /**
     * add returns true only the first time a given id is seen. Ids are never removed, so each id
     * can pass only once.
     */
    fun canUseSlotId(slotId: String): Boolean = slotIds.add(slotId)
}
