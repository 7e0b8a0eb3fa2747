/*
 * Creates one visibility view and exposes that same object both as a view and as a tracker.
 */
package com.drabenex.xmediator.core.domain.native_

import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityTracker
import com.drabenex.xmediator.core.domain.banner.BannerVisibilityView

internal class NativeViewableHolder(context: Application) {
    val bannerViewable = BannerVisibilityView(context)
    val viewable: BannerVisibilityTracker = bannerViewable
}
