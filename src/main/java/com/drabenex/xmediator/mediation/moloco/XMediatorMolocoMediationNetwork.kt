/*
 * Integrates the Moloco SDK as both a mediation network and a server-side bidder. Initialize
 * parses init params, stores the application context, and bridges Moloco's callback-based
 * initialization into a suspend result. It applies consent on success. isInitialized applies
 * consent again whenever the SDK reports it is already up. The create-adapter methods parse load
 * params and either return the parse error or wrap them in a format-specific adapter. The
 * server-bidder adapters, which are identical for banner, interstitial and video, fetch a bid
 * token using the stored context and the mediation info set during init. Bidding therefore depends
 * on initialize having parsed its params first.
 */
package com.drabenex.xmediator.mediation.moloco

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoBannerAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoInterstitialAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoRewardedAdapter
import com.drabenex.xmediator.mediation.moloco.entities.Consent
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoInitParams
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorMolocoMediationNetwork :
    MediationNetwork,
    ServerBidderNetwork {

    /**
     * Assigned only when initialize parses its params successfully, and null before that. The bid
     * token request reads it.
     */
    private var context: Context? = null
    private var initialized = false

    /**
     * Each call returns a new object, but every one reads this network's context field when
     * getServerParams runs, not when the object is created.
     */
    private fun createServerBidderAdapter(): ServerBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            // Every branch below resumes the continuation exactly once per callback, producing
            // either a success with params or a RequestFailed error.
            return wrapCallback(coroutineContext) { continuation ->
                val currentContext = context
                // Without a stored context, Moloco is never called and the result is a
                // RequestFailed named MISSING_ACTIVITY.
                if (currentContext == null) {
                    XMediatorLogger.debug(Category.moloco) { "Moloco has not been initialized, context is null" }
                    continuation.resume(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY").error())
                } else {
                    // This uses the MediationInfo that initMoloco assigned before initializing the
                    // SDK.
                    Moloco.getBidToken(
                        MolocoAdapter.mediationInfo,
                        currentContext,
                    ) { bidToken, error ->
                        if (error == null && bidToken.isNotBlank()) {
                            // The token is sent to the server under the single key buyer_uid.
                            val params = mapOf("buyer_uid" to bidToken)
                            XMediatorLogger.debug(Category.moloco) { "BidToken success: $params" }
                            continuation.resume(ServerBidderAdapterResponse(params).success())
                        } else {
                            XMediatorLogger
                                .error(Category.moloco) { "Invalid bid token or bid request endpoint. Token: $bidToken" }
                            // Without an error type from Moloco, the code, name and description tell an empty token from an unexplained failure
                            val errorCode = error?.errorCode ?: if (bidToken.isBlank()) -200 else -300
                            val errorName = error?.name ?: if (bidToken.isBlank()) "EMPTY_TOKEN" else "UNKNOWN_ERROR"
                            val errorDescription = error?.description
                                ?: if (bidToken.isBlank()) "Bid token is empty" else "Moloco didn't return specific error"
                            continuation.resume(
                                AdapterLoadError.RequestFailed(
                                    adapterCode = errorCode,
                                    errorName = errorName,
                                    errorDescription = errorDescription,
                                ).error()
                            )
                        }
                    }
                }
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val either = MolocoLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> MolocoBannerAdapter(either.value, bannerSize, activityWeakReference).success()
        }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // Banner, interstitial and video all get the same kind of bidder, so token behaviour is
        // identical across formats.
        return createServerBidderAdapter().success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return when (val either = MolocoLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> MolocoInterstitialAdapter(either.value, activityWeakReference).success()
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> =
        when (val either = MolocoLoadParams.createFrom(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> MolocoRewardedAdapter(either.value, activityWeakReference).success()
        }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        when (val either = MolocoInitParams.create(params)) {
            is Either.Error -> either.error.error()
            is Either.Success -> {
                // The context is stored before the SDK starts initializing, so it remains set even
                // if initialization then fails. Later bid token requests will still call Moloco.
                context = applicationContext
                initMoloco(applicationContext, either.value)
            }
        }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        Moloco.isInitialized().also {
            if (it) {
                updateConsent(Consent.createFrom(params))
            }
        }.success()

    private suspend fun initMoloco(
        applicationContext: Context,
        initParams: MolocoInitParams,
    ): Either<AdapterLoadError, Unit> =
        wrapCallback(coroutineContext) { continuation ->
            MolocoAdapter.mediationInfo = MediationInfo(initParams.name)
            Moloco.initialize(
                com.moloco.sdk.publisher.init.MolocoInitParams(
                    applicationContext,
                    initParams.appKey,
                    MolocoAdapter.mediationInfo
                )
            ) {
                // Any status other than SUCCESS becomes AdapterLoadError.Initialization; the SDK
                // description is only logged.
                if (it.initialization == Initialization.SUCCESS) {
                    XMediatorLogger.debug(Category.moloco) { "Initialization: success" }
                    // Privacy is set before the continuation resumes, so consent is already
                    // applied when the caller sees success.
                    updateConsent(initParams.consent)
                    continuation.resume(Unit.success())
                } else {
                    XMediatorLogger.error(Category.moloco) { "Initialization: error ${it.description}" }
                    continuation.resume(AdapterLoadError.Initialization.error())
                }
            }
        }

    /**
     * Called from both the init success path and isInitialized. It passes the three consent flags
     * positionally, in the order hasUserConsent, isChildDirected, doNotSell.
     */
    private fun updateConsent(consent: Consent) {
        MolocoPrivacy.setPrivacy(
            MolocoPrivacy.PrivacySettings(
                consent.hasUserConsent,
                consent.isChildDirected,
                consent.doNotSell
            )
        )
    }
}
