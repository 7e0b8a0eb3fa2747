/*
 * Holds optional view tags for each native ad component, where null means that component is not
 * set up.
 */
package com.drabenex.xmediator.core.domain.native_

data class NativeViewTags(
    val titleLabelTag: Int? = null,
    val bodyLabelTag: Int? = null,
    val advertiserLabelTag: Int? = null,
    val iconImageViewTag: Int? = null,
    val optionsContentViewTag: Int? = null,
    val mediaContentViewTag: Int? = null,
    val callToActionButtonTag: Int? = null,
    val starRatingContentViewTag: Int? = null,
    val storeLabelTag: Int? = null,
    val priceLabelTag: Int? = null
) {
    /**
     * Prints the names of the components whose tags are set, in declaration order, without the tag
     * values. For example, with only the title and icon tags set, the result is "# Native View
     * Components configured # title_label, icon_image_view #". With no tags set, the list between
     * the markers is empty.
     */
    override fun toString(): String = buildList {
        if (titleLabelTag != null) add("title_label")
        if (bodyLabelTag != null) add("body_label")
        if (advertiserLabelTag != null) add("advertiser_label")
        if (iconImageViewTag != null) add("icon_image_view")
        if (optionsContentViewTag != null) add("options_content_view")
        if (mediaContentViewTag != null) add("media_content_view")
        if (callToActionButtonTag != null) add("call_to_action_button")
        if (starRatingContentViewTag != null) add("star_rating_content_view")
        if (storeLabelTag != null) add("store_label")
        if (priceLabelTag != null) add("price_label")
    }.joinToString(", ").let { "# Native View Components configured # $it #" }
}
