/*
 * Logging categories for the waterfall code, exposed as extensions on Category's companion so
 * callers write Category.waterfall.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.logging.Category

/** Log categories of the waterfall run. */
internal object WaterfallLogTags {
    val tag = Category("Waterfall")
}

internal val Category.Companion.waterfall: Category get() = WaterfallLogTags.tag
/**
 * Unlike waterfall, these two build a new Category on every access.
 */
internal val Category.Companion.waterfallRunner: Category get() = Category("WaterfallRunner")
internal val Category.Companion.extraTime: Category get() = Category("ExtraTime")
