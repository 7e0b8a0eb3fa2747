/*
 * Holds a load result and a flag marking the first show.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal data class NativeShowSuccess(
    val result: InternalLoadResult,
    val firstShow: Boolean
)
