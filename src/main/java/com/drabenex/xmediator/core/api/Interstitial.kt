package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdController
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlin.ReplaceWith

/**
 * Public wrapper over one FullscreenAdController; every call is forwarded to it, so readiness,
 * listeners, expiration and capping all come from that controller.
 */
class Interstitial internal constructor(
    private val fullscreen: FullscreenAdController
) {

    /**
     * Not exposed as part of the public api.
     */
    internal var expirationListener: ExpirationListener?
        get() = fullscreen.expirationListener
        set(value) {
            // Internal only: apps cannot set this, but code inside the module can watch for
            // expiry.
            fullscreen.expirationListener = value
        }

    /**
     * When interstitial is loaded and ready to be shown
     */
    fun isReady() = fullscreen.isReadyToShow()
    /**
     * Listen to load and show events.
     * listener from this class (LoadListener, ShowListener)
     * @param listener an object listener ([Listener]) to receive events from
     */
    var listener: Listener?
        get() = fullscreen.loadListener as? Listener
        set(listener) {
            // The same object is stored as both load and show listener; the getter reads only the
            // load slot, so it returns null if that slot holds a non-Listener.
            fullscreen.loadListener = listener
            fullscreen.showListener = listener
        }

    interface Listener : LoadListener, ShowListener

    /**
     * Loads the interstitial.
     * @param customProperties custom properties sent with the request.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreen.load(customProperties = customProperties)
    }

    /**
     * Shows the interstitial.
     * @param activity current activity
     */
    fun show(activity: Activity) {
        // Null ad space means the show is not tied to any ad space.
        fullscreen.show(activity, null)
    }

    fun show(activity: Activity, adSpace: String) {
        fullscreen.show(activity, adSpace)
    }

    /**
     * Destroys the internal interstitial instance.
     */
    fun destroy() {
        fullscreen.destroy()
    }

    fun isAdSpaceCapped(adSpace: String): Boolean {
        return fullscreen.adSpaceCapped(adSpace)
    }

    companion object {

        /**
         * Activity, test and verbose are ignored; only placementId is used.
         */
        @Deprecated(message = "Use create(placementId) instead.", ReplaceWith("create(placementId)"))
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            test: Boolean = false,
            verbose: Boolean = false
        ) = create(placementId)

        @JvmStatic
        fun create(placementId: String): Interstitial {
            // Requires initialization first; without an app key this throws instead of returning
            // an instance.
            if (DependencyContainer.hasAppKey()) {
                return Interstitial(
                    fullscreen = DependencyContainer.createFullscreenAd(
                        type = AdType.INTERSTITIAL,
                        fullscreenType = AdTypeKey.FullscreenType.InterstitialType,
                        placementId = placementId
                    )
                )
            } else {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }

        }
    }
}
