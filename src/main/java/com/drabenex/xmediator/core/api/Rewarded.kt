package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdController
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The Rewarded class is the entry point to handling Rewarded ads and all associated callbacks.
 */
class Rewarded internal constructor(
    private val fullscreen: FullscreenAdController,
) {

    companion object {
        /**
         * Creates a new Rewarded instance
         * @param placementId The placement id used for this rewarded ad
         */
        @JvmStatic
        fun create(placementId: String): Rewarded {
            // Throws IllegalStateException when no app key is registered, so creation must follow
            // initialization.
            check(DependencyContainer.hasAppKey()) {
                "XMediator has not been initialized yet. Make sure to call XMediator.initialize()"
            }
            return Rewarded(
                DependencyContainer.createFullscreenAd(
                    type = AdType.REWARDED,
                    fullscreenType = AdTypeKey.FullscreenType.RewardedType,
                    placementId = placementId,
                )
            )
        }

        /**
         * Creates a new Rewarded instance
         * @param activity Ignored
         * @param placementId The placement id used for this rewarded ad
         * @param test Ignored
         * @param verbose Ignored
         */
        @Deprecated(
            message = "Use create(placementId) instead.",
            replaceWith = ReplaceWith("create(placementId)")
        )
        /**
         * Kept for existing callers; activity, test and verbose are dropped and only placementId
         * is forwarded.
         */
        @JvmStatic
        @JvmOverloads
        @Suppress("UNUSED_PARAMETER")
        fun create(
            activity: Activity,
            placementId: String,
            test: Boolean = false,
            verbose: Boolean = false
        ): Rewarded {
            return create(placementId)
        }
    }

    /**
     * Stored only in the controller; this class keeps no copy.
     */
    internal var expirationListener: ExpirationListener?
        get() = fullscreen.expirationListener
        set(value) {
            fullscreen.expirationListener = value
        }

    /**
     * Sets the callback listener object that will receive the Rewarded ad callbacks
     */
    var listener: Listener?
        get() = (fullscreen.loadListener as? Listener)
        set(listener) {
            // One object serves as load, show and reward listener, and assigning null clears all
            // three. The getter reads back only loadListener, so a loadListener that is not a
            // Listener reads as null.
            fullscreen.loadListener = listener
            fullscreen.showListener = listener
            fullscreen.rewardListener = listener
        }

    /**
     * Destroys the Rewarded object, releasing its resources.
     */
    fun destroy() {
        fullscreen.destroy()
    }

    fun isAdSpaceCapped(adSpace: String): Boolean = fullscreen.adSpaceCapped(adSpace)
    /**
     * Reports the controller's readiness to show, not whether a load was requested.
     */
    fun isReady(): Boolean = fullscreen.isReadyToShow()
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreen.load(customProperties)
    }

    fun show(activity: Activity) {
        // Passes null as the ad space when the caller gives none.
        fullscreen.show(activity, null)
    }

    fun show(activity: Activity, adSpace: String) {
        fullscreen.show(activity, adSpace)
    }

    interface Listener : LoadListener, ShowListener, RewardListener
}
