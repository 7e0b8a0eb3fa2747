/*
 * Defers showing a native ad in a view group into a suspend step that does nothing until invoked.
 */
package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration

internal fun showBlock(
    native: Native,
    group: ViewGroup,
    configuration: NativeRenderConfiguration,
    adSpace: String?,
    firstShow: Boolean,
): suspend () -> Unit {
    return { native.showInto(group, configuration, adSpace, firstShow) }
}
