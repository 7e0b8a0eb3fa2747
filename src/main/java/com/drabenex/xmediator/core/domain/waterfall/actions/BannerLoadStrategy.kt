/*
 * Loads a banner of a fixed size through the mediator and returns either the load error or the
 * loaded adapter wrapped for show callbacks. The size is set once per instance, so each strategy
 * instance serves a single banner size.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.states.ShowListenerBannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationLoader
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

internal class BannerLoadStrategy(val bannerSize: Banner.Size) : AdapterLoader {
    override suspend fun loadAdapter(
        mediator: MediationLoader,
        request: WaterfallAdapterConfiguration,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        // The configured size goes along with the request params, and the application and weak
        // activity reference pass through unchanged.
        return mediator.loadBanner(bannerSize, request.params, application, activity).let { result ->
            when(result) {
                is Either.Error -> result.error.error()
                is Either.Success -> {
                    // The success value is cast to BannerAdapter and wrapped in
                    // ShowListenerBannerAdapter, so callers get the wrapper and not the mediator's
                    // raw Loadable.
                    ShowListenerBannerAdapter(result.value as BannerAdapter).success()
                }
            }
        }
    }
}

internal typealias BannerLoader = BannerLoadStrategy
