/*
 * Stores one entry per mediator id in a concurrent map. MediationService writes the entries and
 * callers read them back by id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import java.util.concurrent.ConcurrentHashMap

/** Mediators received by the debugging suite, keyed by id, with their integration state. */
internal class InMemoryMediationRepository {
    data class Entry(val mediator: Mediator, val isIntegrated: Boolean, val integratedNetworks: List<String>)

    private val entries = ConcurrentHashMap<String, Entry>()

    fun save(mediator: Mediator, isIntegrated: Boolean, integratedNetworks: List<String>) {
        /**
         * A later save for the same id overwrites the earlier entry as a whole; network lists are
         * not merged.
         */
        entries[mediator.id] = Entry(mediator, isIntegrated, integratedNetworks)
    }

    fun find(id: String): Entry? = entries[id]
}
