/*
 * Renders one loaded native ad into a NativeView template supplied by the caller and attaches the
 * result to a container. The adapter renders first. Each Unavailable option whose component the
 * adapter did not fill is then applied to the matching template view, and only after that is the
 * adapter's view added. A render error is mapped to a NativeAdState, reported to the tracker as an
 * impression error and returned.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal class RenderNativeAdLambda(
    private val listener: NativeShowListener,
    private val nativeView: NativeView,
    private val adId: String?,
    private val options: List<NativeOption>,
    private val container: ViewGroup
) {
    /**
     * Success returns the adapter view for the caller to keep. An error returns Loading for a
     * blocked show, or Failed carrying the adapter's code.
     */
    suspend fun render(): Either<NativeAdState, NativeAdapterView> {
        return when (val either = listener.nativeAdapter.render(nativeView, adId)) {
            is Either.Success -> {
                val adapterNativeView = either.value
                // Components the adapter actually filled; options only touch views missing from
                // this set.
                val availableComponents = adapterNativeView.availableComponents
                options.forEach {
                    when (it) {
                        is NativeOption.Unavailable -> {
                            val action = it.action
                            val component = it.component
                            // Example: with Unavailable(PRICE_LABEL, GONE) and no PRICE_LABEL
                            // among availableComponents, the price view is set GONE; if the
                            // adapter did provide a price, the option is ignored. Template views
                            // that are null are skipped by the safe calls.
                            if (!availableComponents.contains(component)) {
                                when (component) {
                                    NativeComponent.TITLE_LABEL -> applyAction(action, nativeView.title)
                                    NativeComponent.BODY_LABEL -> applyAction(action, nativeView.body)
                                    NativeComponent.ADVERTISER_LABEL -> applyAction(
                                        action,
                                        nativeView.advertiser
                                    )

                                    // Icon and call-to-action are handled inline because clearing
                                    // them means removing the drawable or setting empty text.
                                    NativeComponent.ICON_IMAGE_VIEW -> when (action) {
                                        NativeComponentAction.CLEAR -> nativeView.icon?.setImageDrawable(
                                            null
                                        )

                                        NativeComponentAction.HIDE -> nativeView.icon?.setVisibility(View.INVISIBLE)
                                        NativeComponentAction.GONE -> nativeView.icon?.setVisibility(View.GONE)
                                    }
                                    NativeComponent.OPTIONS_VIEW -> applyAction(
                                        action,
                                        nativeView.options
                                    )

                                    NativeComponent.MEDIA_VIEW -> applyAction(
                                        action,
                                        nativeView.media
                                    )

                                    NativeComponent.CALL_TO_ACTION_BUTTON -> when (action) {
                                        NativeComponentAction.CLEAR -> nativeView.callToAction?.setText(
                                            ""
                                        )

                                        NativeComponentAction.HIDE -> nativeView.callToAction?.setVisibility(View.INVISIBLE)
                                        NativeComponentAction.GONE -> nativeView.callToAction?.setVisibility(View.GONE)
                                    }
                                    NativeComponent.STAR_RATING_VIEW -> applyAction(
                                        action,
                                        nativeView.starRating
                                    )

                                    NativeComponent.STORE_LABEL -> applyAction(
                                        action,
                                        nativeView.store
                                    )

                                    NativeComponent.PRICE_LABEL -> applyAction(
                                        action,
                                        nativeView.price
                                    )
                                    // The ad badge is left untouched whatever the option says.
                                    NativeComponent.AD_BADGE -> {}
                                }
                            }
                        }
                    }
                }

                // Added last, filling the container in both directions, so the option changes are
                // already in place when the view is attached.
                container.addView(
                    adapterNativeView.nativeAdView,
                    ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                )

                success(adapterNativeView)
            }

            is Either.Error -> {
                // Blocked maps to Loading rather than a failure state, and ShowFailed keeps the
                // adapter's code.
                val error = when (val adapterError = either.error) {
                    is AdapterShowError.Blocked -> NativeAdState.Loading
                    is AdapterShowError.ShowFailed -> NativeAdState.Failed(adapterError.adapterCode)
                }

                // The error is tracked before it is returned, so each failed render is reported
                // here once.
                listener.adNotifier.trackImpressionError(NativeShowErrorMapper.toShowError(error))
                error(error)
            }
        }
    }
}
