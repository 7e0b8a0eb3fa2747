/*
 * Logging categories used by the banner code.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category

internal object BannerLog {
    /**
     * Logging category tag used for banner debug output.
     */
    val TAG = Category("BANNER-DEBUG")
}

internal object ViewableContainerLog {
    /**
     * Logging category tag for viewable container logs.
     */
    val TAG = Category("VIEWABLE-CONTAINER")
}

/**
 * Created once when the file loads and returned by the Companion extensions below, so every call
 * gives the same Category instance.
 */
private val bannerCategory = Category("BANNER")
private val bannerVisibilityCategory = Category("BANNER-VISIBILITY")
internal val Category.Companion.banner get() = bannerCategory
/**
 * Reached as Category.bannerVisibility from any code in this module.
 */
internal val Category.Companion.bannerVisibility get() = bannerVisibilityCategory
