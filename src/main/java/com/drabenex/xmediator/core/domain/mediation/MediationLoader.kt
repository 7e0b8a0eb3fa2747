/*
 * Defines how the SDK asks a network for an adapter for each ad format, plus a separate adapter
 * initialization. Every call suspends and returns an Either, so failure comes back as an
 * AdapterLoadError value rather than an exception. The activity arrives as a WeakReference, so
 * implementations must allow for it having been cleared.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/** Creates the adapter for one waterfall instance from its network, per ad format. */
interface MediationLoader {
    suspend fun loadBanner(
        size: Banner.Size,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    suspend fun loadInterstitial(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    suspend fun loadRewarded(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    suspend fun loadNative(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    /**
     * Serves formats without a method of their own. MediationNetworkWrapper routes it to the
     * network's app open adapter.
     */
    suspend fun loadDefault(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    /**
     * Succeeds with Unit, so callers learn only whether the network started.
     */
    suspend fun initializeAdapter(
        request: InitializationRequest,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit>
}
