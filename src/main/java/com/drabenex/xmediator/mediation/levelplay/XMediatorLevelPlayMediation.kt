/*
 * Exposes LevelPlay as a mediation network: it creates banner, interstitial and rewarded adapters,
 * and forwards initialization, init-state queries and user id updates to LevelPlayInitializer.
 * Each adapter factory follows the same path: refresh consent, parse raw params into
 * LevelPlayLoadParams, then configure the user segment and build the adapter only when parsing
 * succeeds. A parse failure comes back as Either.Error and no adapter is created. This class holds
 * no state of its own; initialization state lives in LevelPlayInitializer.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.drabenex.xmediator.mediation.levelplay.interstitial.LevelPlayInterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.rewarded.LevelPlayRewardedAdapter
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import java.lang.ref.WeakReference
import kotlin.Unit

class XMediatorLevelPlayMediation : ConfigurableMediationNetwork, MediationNetwork {

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {

        // Consent is refreshed on every banner request before the params are parsed, so it runs
        // even when parsing fails.
        LevelPlayConsentUtils.updateConsentAfterInit()

        return LevelPlayLoadParams
            .createFrom(params)
            .map {
                // Segment properties from the load params are applied before the adapter is built,
                // and only after a successful parse.
                LevelPlaySegmentSetter.configure(it.userCustomProperties)
                LevelPlayBannerAdapter(
                    application,
                    bannerSize,
                    it
                )
            }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {

        // Same order as for banners: consent first, then parsing, then segment, then adapter.
        LevelPlayConsentUtils.updateConsentAfterInit()

        return LevelPlayLoadParams
            .createFrom(params)
            .map {
                LevelPlaySegmentSetter.configure(it.userCustomProperties)
                LevelPlayInterstitialAdapter(it)
            }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {

        LevelPlayConsentUtils.updateConsentAfterInit()

        return LevelPlayLoadParams
            .createFrom(params)
            .map {
                // Like interstitials, rewarded adapters are built from the parsed params alone.
                LevelPlaySegmentSetter.configure(it.userCustomProperties)
                LevelPlayRewardedAdapter(it)
            }
    }

    /**
     * The argument order differs here: LevelPlayInitializer takes the activity before the
     * application context.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        LevelPlayInitializer.initialize(
            params,
            activity,
            applicationContext,
        )

    /**
     * Parses the init params so the requested app key can be compared with the one held by
     * LevelPlayInitializer; a parse error is returned as is.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> =
        LevelPlayInitParams
            .createFrom(params)
            .flatMap {
                LevelPlayInitializer.isInitialized(it)
            }

    override fun update(configuration: MediationAdapterConfiguration) {
        // Only an Updated property leads to a change; any other property state is ignored.
        if (configuration.userId is MediationAdapterProperty.Updated) {
            // The cast relies on the updated value being a nullable String.
            @Suppress("UNCHECKED_CAST")
            val userId = (configuration.userId as MediationAdapterProperty.Updated<String?>).value
            // Null and empty ids are skipped, so this method never replaces the current dynamic
            // user id with an empty one.
            if (!userId.isNullOrEmpty()) {
                LevelPlayInitializer.updateUserId(userId)
            }
        }
    }
}
