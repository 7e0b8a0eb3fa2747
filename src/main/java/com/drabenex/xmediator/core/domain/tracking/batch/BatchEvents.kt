/*
 * Logging helpers that render batch events as comma-separated "id: event" pairs, plus the shared
 * log category for batching.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.utils.logging.Category

internal fun List<BatchEvent>.describeEvents(): String = joinToString(transform = BatchEvent::describe)
private fun BatchEvent.describe(): CharSequence = "$id: $event"

internal val tag = Category("BATCH-EVENTS")
