/*
 * Lists the native ad components and the actions that can be applied to a component's view. Two
 * helpers apply an action to a TextView or to a ViewGroup.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

enum class NativeComponent {
    TITLE_LABEL, BODY_LABEL, ADVERTISER_LABEL, ICON_IMAGE_VIEW, OPTIONS_VIEW, MEDIA_VIEW,
    CALL_TO_ACTION_BUTTON, STAR_RATING_VIEW, STORE_LABEL, PRICE_LABEL, AD_BADGE
}

enum class NativeComponentAction { CLEAR, HIDE, GONE }

/**
 * A null view is ignored for every action. CLEAR empties the text but leaves visibility
 * unchanged.
 */
internal fun applyAction(nativeComponentAction: NativeComponentAction, textView: TextView?) {
    // The when is exhaustive over the enum, so a new action must be handled here and in the
    // ViewGroup overload.
    when (nativeComponentAction) {
        // CLEAR keeps the view's visibility, so a label that was GONE stays GONE, now with empty
        // text.
        NativeComponentAction.CLEAR -> textView?.text = ""
        // INVISIBLE: hidden but still taking layout space.
        NativeComponentAction.HIDE -> textView?.visibility = View.INVISIBLE
        // GONE: hidden and removed from layout.
        NativeComponentAction.GONE -> textView?.visibility = View.GONE
    }
}

/**
 * Same rules as the TextView overload, except that CLEAR removes every child view instead of
 * clearing text.
 */
internal fun applyAction(nativeComponentAction: NativeComponentAction, viewGroup: ViewGroup?) {
    when (nativeComponentAction) {
        // removeAllViews detaches every child, so anything placed in this group has to be added
        // again before it can show.
        NativeComponentAction.CLEAR -> viewGroup?.removeAllViews()
        NativeComponentAction.HIDE -> viewGroup?.visibility = View.INVISIBLE
        NativeComponentAction.GONE -> viewGroup?.visibility = View.GONE
    }
}
