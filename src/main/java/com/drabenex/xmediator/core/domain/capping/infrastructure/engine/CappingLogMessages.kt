/*
 * The two capping log categories, each created once.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.engine

import com.drabenex.xmediator.core.utils.logging.Category

/** Log tags of the capping engine, rules and metrics. */
internal object CappingLogMessages {
    val category = Category("CAPPING")
    val metricsCategory = Category("CAPPING-METRICS")
}

/**
 * These extensions return the stored objects, so Category.capping always gives the same instance
 * as category.
 */
internal val Category.Companion.capping: Category get() = CappingLogMessages.category
internal val Category.Companion.cappingMetrics: Category get() = CappingLogMessages.metricsCategory
