/*
 * Pairs ad type keys with cached ad counts; AdTypeCount wraps a single count.
 */
package com.drabenex.xmediator.core.domain.tracking

/** Number of cached ads per ad type key. */
data class AdRepositoryReport(val adTypeCounts: Map<String, AdTypeCount>)

data class AdTypeCount(val count: Int)
