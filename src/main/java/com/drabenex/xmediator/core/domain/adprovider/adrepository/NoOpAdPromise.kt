/*
 * Placeholder ad that satisfies the loadable, showable, rewarded, native and banner interfaces
 * without any network behind it. Loading and destroying do nothing. It reports ready, yet every
 * attempt to display fails through the default show error: show notifies onFailedToShow, and
 * render returns an error result.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryDefaults
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class NoOpAdPromise :
    Loadable,
    Showable,
    Rewardable,
    NativeAdapter,
    BannerAdapter {

    /**
     * Always true, so callers that check readiness go on to show() and receive the failure
     * callback.
     */
    override fun isReady() = true

    override var loadListener: LoadableListener? = null

    override fun load() = Unit

    override var networkImpressionAware: Boolean = false
    override var showListener: AdapterShowListener? = null

    override fun show(activity: Activity) {
        // With no show listener set, the failure is silent.
        showListener?.onFailedToShow(AdRepositoryDefaults.defaultShowError)
    }

    override var rewardListener: RewardListener? = null

    override fun destroy() = Unit

    /**
     * Reading the view logs a warning and yields null; assignments are discarded.
     */
    override var view: View?
        get() {
            XMediatorLogger {
                warning(AdRepoLogger.TAG) {
                    "try to set AdPromiseEmbeddable"
                }
            }
            return null
        }
        set(_) = Unit

    /**
     * Suspends for nothing and returns the left (error) side of Either.
     */
    override suspend fun render(view: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView> {
        return AdRepositoryDefaults.defaultShowError.error()
    }

}
