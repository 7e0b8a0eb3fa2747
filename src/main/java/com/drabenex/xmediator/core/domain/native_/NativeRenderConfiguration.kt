/*
 * Pairs a native layout with the actions to apply to components the ad leaves empty. When the
 * caller gives no options, a preset list is used.
 */
package com.drabenex.xmediator.core.domain.native_

data class NativeRenderConfiguration(
    val layout: NativeLayout,
    val options: List<NativeOption> = DEFAULT_OPTIONS
) {
    override fun toString(): String =
        "NativeRenderConfiguration(layout=${layout}, options=${options})"

    companion object {
        /**
         * Six text and button components are cleared and the star rating view is hidden. Icon,
         * media and options views have no entry here.
         */
        val DEFAULT_OPTIONS = listOf(
            NativeOption.Unavailable(
                NativeComponent.TITLE_LABEL,
                NativeComponentAction.CLEAR
            ),
            NativeOption.Unavailable(NativeComponent.BODY_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(
                NativeComponent.ADVERTISER_LABEL,
                NativeComponentAction.CLEAR
            ),
            NativeOption.Unavailable(
                NativeComponent.CALL_TO_ACTION_BUTTON,
                NativeComponentAction.CLEAR
            ),
            NativeOption.Unavailable(
                NativeComponent.STAR_RATING_VIEW,
                NativeComponentAction.HIDE
            ),
            NativeOption.Unavailable(NativeComponent.STORE_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.PRICE_LABEL, NativeComponentAction.CLEAR)
        )
    }
}
