/*
 * Contract for persisting and reading the session stats configuration; loading has a non-null
 * result, so callers always get a usable snapshot.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionReportSnapshot

/** Stores the session stats configuration received at init; loading falls back to the default. */
interface SegmentationSessionConfigurationRepository {
    suspend fun saveConfiguration(config: SessionReportSnapshot)
    suspend fun loadConfiguration(): SessionReportSnapshot
}
