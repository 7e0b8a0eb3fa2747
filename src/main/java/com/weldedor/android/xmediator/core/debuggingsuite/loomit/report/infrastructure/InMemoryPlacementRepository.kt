/*
 * Keeps the placements in one volatile field, which each save swaps whole.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

/** Each save replaces the placements kept before. */
internal class InMemoryPlacementRepository : PlacementRepository {
    @Volatile
    private var placements: List<Placement> = emptyList()

    override fun save(placements: List<Placement>) {
        this.placements = placements
    }

    /**
     * Linear search. If ids repeat, the first placement with the id wins. Returns null when none
     * matches or nothing has been saved.
     */
    override fun findById(id: String): Placement? = placements.firstOrNull { it.id == id }
}
