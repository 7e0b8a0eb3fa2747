/*
 * Defines the initialization log category, reachable as Category.initialization and as
 * InitializationLogTags.tag.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.initialization: Category get() = Category("Initialization")

internal object InitializationLogTags {
    val tag = Category.initialization
}
