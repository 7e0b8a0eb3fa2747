package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeKey
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdController
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Public wrapper over one FullscreenAdController; every call is forwarded to it, so readiness,
 * listeners and capping all come from that controller.
 */
class AppOpen internal constructor(
    private val fullscreen: FullscreenAdController
) {

    /**
     * When app open is loaded and ready to be shown
     */
    fun isReady(): Boolean = fullscreen.isReadyToShow()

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

    /**
     * Combines both callback sets so one object can be assigned through the single listener
     * property.
     */
    interface Listener : LoadListener, ShowListener

    /**
     * Loads the app open.
     * @param customProperties custom properties sent with the request.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreen.load(customProperties = customProperties)
    }

    /**
     * Shows the app open.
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
     * Destroys the internal app open instance.
     */
    fun destroy() {
        fullscreen.destroy()
    }

    /**
     * Answers for the given ad space only; it does not load or show anything.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean = fullscreen.adSpaceCapped(adSpace)

    companion object {
        @JvmStatic
        fun create(placementId: String): AppOpen {
            // Requires initialization first; without an app key this throws instead of returning
            // an instance.
            if (DependencyContainer.hasAppKey()) {
                return AppOpen(
                    fullscreen = DependencyContainer.createFullscreenAd(
                        type = AdType.APP_OPEN,
                        fullscreenType = AdTypeKey.FullscreenType.AppOpenType,
                        placementId = placementId
                    )
                )
            } else {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }
        }
    }
}
