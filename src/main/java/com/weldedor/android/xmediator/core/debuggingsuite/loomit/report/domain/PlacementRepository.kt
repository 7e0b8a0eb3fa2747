/*
 * Contract for storing placements and finding one by id; findById returns null when none matches.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

interface PlacementRepository {
    fun save(placements: List<Placement>)
    fun findById(id: String): Placement?
}
