/*
 * Holds the inputs for loading one waterfall: its uuid, the application, the ad type, an optional
 * banner size, the coroutine dispatchers and the mediation services it needs. It carries no
 * behavior, and AdapterLoaderFactory is an alias for the same class.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterUpdateService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider

internal class WaterfallLoadRequest(
    val uuid: String,
    val application: Application,
    val adType: AdType,
    val bannerSize: Banner.Size?,
    val dispatchers: CoroutineDispatchers,
    val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    val networkMappingService: MediationNetworkMappingService,
    val mediationAdapterUpdateService: MediationAdapterUpdateService,
) {
    /**
     * This value is read from DependencyContainer when the request is built, not passed in. Each
     * request therefore takes whatever provider the container holds at that moment.
     */
    val activityProvider: ActivityProvider = DependencyContainer.activityProvider
}

internal typealias AdapterLoaderFactory = WaterfallLoadRequest
