/*
 * Wraps a native load as a suspend step run later.
 */
package com.drabenex.xmediator.core.api

internal fun loadBlock(native: Native): suspend () -> Unit {
    return { native.performLoad() }
}
