/*
 * Defines the STATS and SESSION-STATS log categories; the extension property builds a new Category
 * on each access.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.utils.logging.Category

/** Log tags of segmentation stats. */
internal object StatsLogTags {
    val category = Category("STATS")
}

internal val Category.Companion.sessionStats: Category get() = Category("SESSION-STATS")
