/*
 * Wraps a banner in a FrameLayout that publishes whether it is attached and shown, and measures
 * how much of the banner is actually on screen. The attach, detach, visibility and
 * hierarchy-listener callbacks recompute Shown or Hidden into a StateFlow that callers observe
 * through beingShownFlow. track works on demand. It returns Idle while this view is hidden or no
 * banner is found; otherwise it compares the banner's global visible rect against a threshold.
 * isCoveredBySibling then subtracts overlap from views drawn above the banner, reading the visible
 * rect that track filled in just before.
 */
package com.drabenex.xmediator.core.domain.banner

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ObstructingViewInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToLong

@SuppressLint( "ViewConstructor" )
internal class BannerVisibilityView(
    context: Application
) : FrameLayout( context, null, 0 ), BannerVisibilityTracker {

    /**
     * Set only by the attach and detach callbacks, and computeVisibility reads it, so it must be
     * updated before each recompute.
     */
    private var attached = false
    /**
     * Built during construction while attached is still false, so the flow always starts as
     * Hidden. tryEmit on a MutableStateFlow always succeeds, and an equal consecutive value is not
     * delivered again.
     */
    private val visibilityState = MutableStateFlow( computeVisibility() )
    override val beingShownFlow: StateFlow<BannerVisibility> = visibilityState.asStateFlow()
    /**
     * Scratch rectangles are reused on every call, so results are valid only until the next track
     * call.
     */
    private val visibleRect = Rect()
    private val siblingRect = Rect()
    private val intersectionRect = Rect()
    /**
     * Overwritten only when a covering sibling is found and never cleared, so it describes the
     * most recent obstruction, not necessarily a current one.
     */
    val obstructingViewInfo = ObstructingViewInfo()

    private fun setObstructingViewInfo(view: View) {
        obstructingViewInfo.className = view.javaClass.name
        obstructingViewInfo.parentClassName = view.parent?.javaClass?.name
        obstructingViewInfo.contentDescription = view.contentDescription?.toString()
    }

    /**
     * Shown needs both the attach flag and isShown, which also checks every ancestor's visibility.
     * A non-null source only turns on debug logging.
     */
    private fun computeVisibility(source: String? = null): BannerVisibility {
        val isAttached = attached
        val shown = isShown
        val visibility = if (isAttached && shown) BannerVisibility.Shown else BannerVisibility.Hidden
        source?.let {
            XMediatorLogger.debug(Category.bannerVisibility) { "View visibility called from $source is $visibility (isAttached: $isAttached, shown: $shown)" }
        }
        return visibility
    }

    override fun track(area: ViewabilityThreshold): BannerState {
        if (computeVisibility() == BannerVisibility.Hidden) {
            // We don't compute viewability if the view is not visually displayed
            return BannerState.Idle
        }

        // The banner is taken as the first child of this view's first child, which must be a
        // ViewGroup; any other layout yields null and therefore Idle.
        val banner = (getChildAt(0) as? ViewGroup)?.getChildAt(0)

        return when {
            banner == null || banner.visibility != VISIBLE || banner.parent == null -> BannerState.Idle
            XMediatorToggles.viewabilityObstructionDisabled -> BannerState.Failed
            // getGlobalVisibleRect returns false when no part of the banner is on screen, and that
            // maps to Shown without any area check.
            !banner.getGlobalVisibleRect(visibleRect) -> BannerState.Shown
            else -> {
                // Minimum area (in square pixels) of the banner that must remain visible
                val minimumVisibleDisplayArea = when (area) {
                    is ViewabilityThreshold.Percentage -> (banner.width.toLong() * banner.height * area.value).roundToLong()
                    is ViewabilityThreshold.Points -> area.value
                }
                when {
                    // The minimum is width times height times the fraction for Percentage, or the
                    // raw value for Points. For example, a 320x50 banner at 0.5 needs 8000 px², so
                    // a visible rect of 320x20 (6400) gives Shown. Long math keeps the products
                    // from overflowing Int.
                    visibleRect.width().toLong() * visibleRect.height() < minimumVisibleDisplayArea -> BannerState.Shown
                    // Reached only when enough area is on screen, since an overlapping sibling can
                    // still push the uncovered part below the minimum.
                    isCoveredBySibling(banner, minimumVisibleDisplayArea) -> BannerState.Shown
                    else -> BannerState.Failed
                }
            }
        }
    }

    /**
     * Walks up from the banner. At each level it checks only siblings with a higher child index,
     * which draw on top, and then recurses into the parent. Each sibling is judged alone, so
     * overlaps from several siblings are not added up. The walk stops once a parent is not a
     * ViewGroup.
     */
    @Suppress( "NestedBlockDepth" )
    private fun isCoveredBySibling(view: View, minimumVisibleDisplayArea: Long): Boolean {
        val parent = view.parent as? View
        if (parent is ViewGroup) {
            val parentView = parent as ViewGroup
            val viewIndex = parentView.indexOfChild(view)

            for (i in viewIndex + 1 until parentView.childCount) {
                val siblingView = parentView.getChildAt(i)

                if (siblingView.getGlobalVisibleRect(siblingRect)) {
                    val isFullyCoveringVisibleRect = when {
                        // The restrictive toggle wins over the disabled one, and the default case
                        // relies on View.isOpaque.
                        XMediatorToggles.viewabilityTransparencyRestrictiveEnabled -> {
                            // Only shown views with a non-transparent background are considered as coverage
                            siblingView.isShown && siblingView.alpha > 0f && siblingView.background?.alpha?.let { it > 0 } == true
                        }
                        XMediatorToggles.viewabilityTransparencyDisabled -> {
                            siblingView.isShown
                        }
                        else -> {
                            siblingView.isShown && siblingView.isOpaque
                        }
                    }
                    if (isFullyCoveringVisibleRect) {
                        // setIntersect returns false and skips this sibling when the two
                        // rectangles do not overlap.
                        if (intersectionRect.setIntersect(visibleRect, siblingRect)) {
                            val visibleRectArea = visibleRect.width().toLong() * visibleRect.height()
                            val intersectionArea = intersectionRect.width().toLong() * intersectionRect.height()
                            // For example, a visible 320x50 (16000) with a 320x30 overlap (9600)
                            // leaves 6400, which is below an 8000 minimum, so the banner counts as
                            // covered.
                            if (visibleRectArea - intersectionArea < minimumVisibleDisplayArea) {
                                setObstructingViewInfo(siblingView)
                                return true
                            }
                        }
                    }
                }
            }

            return isCoveredBySibling(parent, minimumVisibleDisplayArea)
        }

        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        XMediatorLogger.info(Category.bannerVisibility) { "###onAttachedToWindow" }
        // Set before recomputing so the emitted state reflects the attach; onDetachedFromWindow
        // keeps the same order.
        attached = true
        visibilityState.tryEmit( computeVisibility( "onAttachedToWindow" ))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        XMediatorLogger.info(Category.bannerVisibility) { "###onDetachedFromWindow" }
        attached = false
        visibilityState.tryEmit( computeVisibility( "onDetachedFromWindow" ))
    }

    /**
     * Called when this view or any ancestor changes visibility, so isShown may now differ.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        XMediatorLogger.info(Category.bannerVisibility) { "###onVisibilityChanged" }
        visibilityState.tryEmit( computeVisibility( "onVisibilityChanged" ))
    }

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener?) {
        super.setOnHierarchyChangeListener(listener)
        XMediatorLogger.info(Category.bannerVisibility) { "###setOnHierarchyChangeListener" }
        // Replacing the listener does not change visibility itself; this only republishes the
        // current state, which the StateFlow drops if unchanged.
        visibilityState.tryEmit( computeVisibility( "setOnHierarchyChangeListener" ))
    }
}
