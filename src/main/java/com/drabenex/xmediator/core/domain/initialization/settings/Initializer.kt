/*
 * Describes a pre-initialization step that reports whether its fetch has already run.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

/** A step run before initialization that fetches what it needs once. */
interface Initializer {
    val isFetched: Boolean

    suspend fun initialize()
}
