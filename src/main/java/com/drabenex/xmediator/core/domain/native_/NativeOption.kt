/*
 * Marks what to do with a component that the ad cannot fill.
 */
package com.drabenex.xmediator.core.domain.native_

sealed class NativeOption {
    class Unavailable(
        val component: NativeComponent,
        val action: NativeComponentAction
    ) : NativeOption()
}
