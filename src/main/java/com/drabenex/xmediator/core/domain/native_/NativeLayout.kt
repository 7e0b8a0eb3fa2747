/*
 * Describes how a native ad is laid out: a layout resource id plus the resource id of each
 * component view.
 */
package com.drabenex.xmediator.core.domain.native_

sealed class NativeLayout {
    data class LayoutResource(
        val layoutResId: Int,
        val componentsResId: Map<NativeComponent, Int>
    ) : NativeLayout() {
        override fun toString(): String {
            // Only the component keys are printed; the resource ids are left out.
            return "LayoutResource(setup_components=${componentsResId.keys})"
        }
    }
}
