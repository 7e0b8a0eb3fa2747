/*
 * Holds an inflated native ad layout together with one optional view slot per ad component, all
 * null until the app assigns them. components() reports which slots are filled as NativeComponent
 * keys, so rendering code can tell what this layout offers.
 */
package com.drabenex.xmediator.core.api

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.drabenex.xmediator.core.domain.native_.NativeComponent

/** The inflated native layout and the component views found in it; adapters render into these. */
class NativeView(val view: View) {
    var title: TextView? = null
    var body: TextView? = null
    var advertiser: TextView? = null
    var icon: ImageView? = null
    var options: ViewGroup? = null
    var media: ViewGroup? = null
    var callToAction: Button? = null
    var starRating: ViewGroup? = null
    var store: TextView? = null
    var price: TextView? = null
    var adBadge: View? = null

    /**
     * Pairs every slot with its component and keeps the keys whose view is set, in the order of
     * the map literal. For example, with only icon and title set it returns [TITLE_LABEL,
     * ICON_IMAGE_VIEW].
     */
    internal fun components(): List<NativeComponent> = mapOf(
        NativeComponent.TITLE_LABEL to title,
        NativeComponent.BODY_LABEL to body,
        NativeComponent.ADVERTISER_LABEL to advertiser,
        NativeComponent.ICON_IMAGE_VIEW to icon,
        NativeComponent.OPTIONS_VIEW to options,
        NativeComponent.MEDIA_VIEW to media,
        NativeComponent.CALL_TO_ACTION_BUTTON to callToAction,
        NativeComponent.STAR_RATING_VIEW to starRating,
        NativeComponent.STORE_LABEL to store,
        NativeComponent.PRICE_LABEL to price,
        NativeComponent.AD_BADGE to adBadge,
    ).filterValues { it != null }.keys.toList()
}
