/*
 * Exposes the IronSource network to the mediation core only as an SDK starter. Both initialize and
 * isInitialized delegate to one IronSourceInitializer held by this network object. The three
 * adapter factories never read their params and always fail with InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceInitializer
import java.lang.ref.WeakReference

/**
 * IronSource network entry point: initialize starts the SDK through IronSourceInitializer. It has
 * no ad adapters, so every ad type answers InvalidConfiguration, as MediationNetwork does for the
 * formats a network lacks.
 */
class XMediatorIronSourceMediationNetwork : MediationNetwork {

    /**
     * Created with the network and kept for its lifetime. A second network object gets its own
     * initializer.
     */
    private val initializer = IronSourceInitializer()

    /**
     * Banner size, params and activity are ignored, and the error is returned at once without
     * suspending.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = error(AdapterLoadError.InvalidConfiguration)

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = error(AdapterLoadError.InvalidConfiguration)

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = error(AdapterLoadError.InvalidConfiguration)

    /**
     * The activity reference is not passed on. Only the params and the application context reach
     * the initializer.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = initializer.initialize(params, applicationContext)

    /**
     * Asks the same initializer that initialize uses, with the same params.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = initializer.isInitialized(params, applicationContext)
}
