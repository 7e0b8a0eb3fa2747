/*
 * Container that a banner's ad view is attached to and later destroyed with.
 */
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import android.view.ViewGroup

internal interface BannerView {

    /**
     * The container view that the banner is shown in.
     */
    val view: ViewGroup?
    val renderer: BannerVisibilityView
    fun attach(view: View)
    fun destroy()
}

/**
 * Aliases, so code using either name works with the same interface and class.
 */
internal typealias EmbeddableInflater = BannerView
internal typealias DefaultEmbeddableInflater = BannerContainer
