/*
 * Pairs a render configuration with an optional ad space; only module code can construct it.
 */
package com.drabenex.xmediator.core.domain.native_

data class NativeShowConfiguration internal constructor(
    val configuration: NativeRenderConfiguration,
    val adSpace: String?
)
