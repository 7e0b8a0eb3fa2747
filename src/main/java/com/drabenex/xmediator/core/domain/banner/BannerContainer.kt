/*
 * Wraps a mediated banner in a two-level view tree: a BannerVisibilityView root, exposed both as
 * renderer and as view, holds a fixed-size FrameLayout, and attach places the ad view inside that
 * FrameLayout. After destroy both references are null, so view returns null and attach does
 * nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.app.Application
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.math.roundToInt

internal class BannerContainer(
    context: Application,
    bannerSize: Banner.Size
) : BannerView {

    override val renderer: BannerVisibilityView
    private var rootView: BannerVisibilityView?
    private var contentContainer: FrameLayout? = FrameLayout(context)

    override val view: ViewGroup?
        get() = rootView

    init {
        val visibilityView = BannerVisibilityView(context)
        renderer = visibilityView
        rootView = visibilityView
        rootView?.let { container ->
            if (XMediatorToggles.isBannerBlockDescendantsFocusabilityEnabled) {
                container.descendantFocusability = FrameLayout.FOCUS_BLOCK_DESCENDANTS
            }
            container.addView(
                contentContainer,
                FrameLayout.LayoutParams(
                    (bannerSize.width * context.resources.displayMetrics.density).roundToInt(),
                    (bannerSize.height * context.resources.displayMetrics.density).roundToInt()
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            )
        }
    }

    override fun attach(view: View) {
        // Clearing first means the content container never holds more than one ad view.
        contentContainer?.removeAllViews()
        contentContainer?.addView(view)
    }

    override fun destroy() {
        contentContainer?.let {
            it.removeAllViews()
        }
        rootView?.removeAllViews()
        contentContainer = null
        rootView = null
    }
}
