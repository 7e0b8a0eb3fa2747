/*
 * Banner adapter contract: an ad that can be loaded and whose view is placed in a container.
 */
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/** An ad whose view is embedded in a banner container. */
interface Embeddable {
    /**
     * Nullable, so callers must handle an adapter that has no view to embed.
     */
    val view: View?
    var showListener: AdapterShowListener?
    val networkImpressionAware: Boolean
}

/**
 * Joins both contracts so one object both loads and supplies the view.
 */
interface BannerAdapter : Loadable, Embeddable

typealias BannerSize = Banner.Size
