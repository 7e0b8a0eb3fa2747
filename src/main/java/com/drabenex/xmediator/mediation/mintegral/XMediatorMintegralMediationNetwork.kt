package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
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
import com.drabenex.xmediator.mediation.mintegral.adapters.CustomAdapterFactory
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.MBridgeSDKImpl

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Mintegral mediation network implementation for XMediator.
 *
 * Handles initialization, consent management (GDPR/CCPA/COPPA), and ad adapter creation
 * for banner, interstitial and rewarded formats including bidding support.
 */
internal class XMediatorMintegralMediationNetwork :
    MediationNetwork,
    ServerBidderNetwork {
    /**
     * Factory for creating Mintegral ad adapters.
     */
    private val customAdapterFactory = CustomAdapterFactory()

    /**
     * Orchestrator tracking the parameters the SDK was initialized with.
     */
    private val initOrchestrator = SingleInit()

    /**
     * Tracks the SDK initialization state.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * Provider of bidder tokens for Server to Server auction bidding.
     */
    internal val bidderTokenProviderCache = BidderTokenProviderCache()

    /**
     * Coroutine scope for background tasks.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Creates a server bidder adapter for token-based bidding.
     *
     * @return A [ServerBidderAdapter] that provides bidding tokens.
     */
    private fun createServerBidderAdapter(): ServerBidderAdapter {
        // Each call builds a new stateless adapter; all of them share the same token cache.
        return object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                // A null token maps to an Initialization error, so bidding fails until the cache
                // can produce a token.
                return bidderTokenProviderCache.fetchBidderToken()?.let {
                    success(
                        ServerBidderAdapterResponse(
                            mapOf(
                                "buyer_uid" to it,
                                "sdk_version" to "MAL_17.0.61"
                            )
                        )
                    )
                } ?: error(AdapterLoadError.Initialization)
            }
        }
    }

    /**
     * Orchestrates the SDK initialization process.
     *
     * Initializes the bidder token cache, applies consent settings on the IO dispatcher,
     * and initializes the Mintegral SDK on the Main thread.
     *
     * @param initParams Initialization parameters containing App ID, App Key and Consent.
     * @param applicationContext The application context.
     * @param callback Callback with the initialization result.
     */
    private fun initMintegral(
        initParams: MintegralInitParams,
        applicationContext: Context,
        callback: (Either<AdapterLoadError, Unit>) -> Unit
    ) {
        // The token cache is initialized before the SDK, so bidder adapters can ask for a token
        // even while SDK init is still running.
        bidderTokenProviderCache.initialize(applicationContext)

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val configuration = sdk.getMBConfigurationMap(initParams.appId, initParams.appKey)

        // These scopes are not tied to the network's scope, so this work cannot be cancelled
        // through it.
        CoroutineScope(Dispatchers.IO).launch {
            // Consent and DoNotTrack must be applied before sdk.init, which is why init is only
            // launched once this work has finished.
            setupConsent(applicationContext, sdk, initParams)
            // sdk.init is started on the Main thread, after the IO work above has run.
            CoroutineScope(Dispatchers.Main).launch {
                initSDK(sdk, configuration, applicationContext, initParams, callback)
            }
        }
    }

    /**
     * Initializes the Mintegral SDK instance.
     *
     * @param sdk The MBridgeSDK instance.
     * @param configuration SDK configuration map.
     * @param applicationContext Application context.
     * @param initParams Initialization parameters.
     * @param callback Result callback.
     */
    private fun initSDK(
        sdk: MBridgeSDKImpl,
        configuration: Map<String, String>,
        applicationContext: Context,
        initParams: MintegralInitParams,
        callback: (Either<AdapterLoadError, Unit>) -> Unit
    ) {
        sdk.init(
            configuration,
            applicationContext.applicationContext,
            object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    // COPPA is applied only after a successful init; on failure it is not set
                    // here.
                    setupIsChildDirected(applicationContext, sdk, initParams.consent)

                    // Post-init tasks run on the IO scope with a SupervisorJob, so a failure there
                    // does not cancel the other tasks or block the callback.
                    coroutineScope.launch {
                        initSdkSuccessTasks()
                    }

                    // The parameters are recorded before the flag is set, so isInitialized never
                    // sees true before the parameter check can pass.
                    initOrchestrator.wasInitializedWith(initParams)
                    // The callback runs before the flag is set, so a caller that checks
                    // isInitialized right after resuming can still read false.
                    callback(success(Unit))
                    isInitialized.set(true)
                    XMediatorLogger.debug(Category.mintegral) {
                        "Init: Success with consent status : ${sdk.getConsentStatus(applicationContext)}"
                    }
                }

                override fun onInitFail(error: String) {
                    XMediatorLogger.error(Category.mintegral) { "Init: $error" }
                    callback(error(AdapterLoadError.Initialization))
                    // A failed init clears the flag even after an earlier success, so a later
                    // isInitialized check returns an error.
                    isInitialized.set(false)
                }
            }
        )
    }

    /**
     * Sets up privacy consent settings (DoNotTrack).
     *
     * @param applicationContext Application context.
     * @param sdk The MBridgeSDK instance.
     * @param initParams Initialization parameters containing consent info.
     */
    private fun setupConsent(
        applicationContext: Context,
        sdk: MBridgeSDKImpl,
        initParams: MintegralInitParams
    ) {
        updateWithConsentResolver(sdk, applicationContext)
        // With no doNotSell value the SDK's DoNotTrack state is left as it is, not reset.
        initParams.consent.doNotSell?.let {
            sdk.setDoNotTrackStatus(it)
        }
    }

    /**
     * Sets the COPPA status (Child Directed).
     *
     * @param applicationContext Application context.
     * @param sdk MBridgeSDK instance.
     * @param consent Consent information.
     */
    private fun setupIsChildDirected(
        applicationContext: Context,
        sdk: MBridgeSDKImpl,
        consent: Consent
    ) {
        // A null isChildDirected leaves the SDK's COPPA status untouched.
        consent.isChildDirected?.let {
            sdk.setCoppaStatus(applicationContext, it)
        }
    }

    /**
     * Updates the SDK consent status based on CMP string flags.
     *
     * @param sdk MBridgeSDK instance.
     * @param applicationContext Application context.
     */
    private fun updateWithConsentResolver(sdk: MBridgeSDKImpl, applicationContext: Context) {
        // Consent is taken from the CMP data stored on the device, not from the passed parameters.
        sdk.setConsentStatus(applicationContext)
        XMediatorLogger.debug(Category.mintegral) {
            "Setting setHasUserConsent with CMP"
        }
    }

    /**
     * Creates a Mintegral banner adapter.
     *
     * @param bannerSize Requested banner size.
     * @param params Ad load parameters.
     * @param application Application instance.
     * @param activityWeakReference Weak reference to the current activity.
     * @return Either a [AdapterLoadError] or a [BannerAdapter].
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // COPPA is applied again on each ad load, so a consent change after init reaches the SDK
        // before the adapter is built. It runs only when the parameters parse.
        return MintegralLoadParams.createFrom(params).onSuccess {
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            setupIsChildDirected(application.applicationContext, sdk, it.consent)
        }.map { adParams ->
            MintegralBannerAdapter(adParams, activityWeakReference, bannerSize)
        }
    }

    /**
     * Creates a Server Bidder adapter for banners.
     *
     * @return Either a [AdapterLoadError] or a [ServerBidderAdapter].
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(createServerBidderAdapter())

    /**
     * Creates a Mintegral interstitial adapter.
     *
     * @param params Ad load parameters.
     * @param application Application instance.
     * @param activityWeakReference Weak reference to the current activity.
     * @return Either a [AdapterLoadError] or an [InterstitialAdapter].
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same per-load COPPA refresh as for banners; invalid parameters skip it and return the
        // parse error.
        return MintegralLoadParams.createFrom(params).onSuccess {
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            setupIsChildDirected(application.applicationContext, sdk, it.consent)
        }.map { adParams ->
            MintegralInterstitialAdapter(
                adParams,
                activityWeakReference,
                customAdapterFactory.create(adParams, isRewarded = false)
            )
        }
    }

    /**
     * Creates a Server Bidder adapter for interstitials.
     *
     * @return Either a [AdapterLoadError] or a [ServerBidderAdapter].
     */
    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(createServerBidderAdapter())

    /**
     * Creates a Mintegral rewarded adapter.
     *
     * @param params Ad load parameters.
     * @param application Application instance.
     * @param activityWeakReference Weak reference to the current activity.
     * @return Either a [AdapterLoadError] or a [RewardedAdapter].
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Same per-load COPPA refresh as for banners; invalid parameters skip it and return the
        // parse error.
        return MintegralLoadParams.createFrom(params).onSuccess {
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            setupIsChildDirected(application.applicationContext, sdk, it.consent)
        }.map { adParams ->
            MintegralRewardedAdapter(
                adParams,
                activityWeakReference,
                customAdapterFactory.create(adParams, isRewarded = true)
            )
        }
    }

    /**
     * Creates a Server Bidder adapter for rewarded ads.
     *
     * @return Either a [AdapterLoadError] or a [ServerBidderAdapter].
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(createServerBidderAdapter())

    /**
     * Initializes the network SDK.
     *
     * @param params Network-specific initialization parameters.
     * @param applicationContext Application context.
     * @param activity Weak reference to the current activity.
     * @return Either an [AdapterLoadError] or a success result.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        return MintegralInitParams.createFrom(params).flatMap { adParams ->
            withContext(Dispatchers.Main) {
                // The suspension ends when initMintegral calls back with either the success or the
                // failure result.
                wrapCallback(coroutineContext) { continuation -> initMintegral(adParams, applicationContext) { continuation.resume(it) } }
            }
        }
    }

    /**
     * Checks if the network SDK is currently initialized and synced with the provided parameters.
     *
     * @param params Parameters used to check for re-initialization needs.
     * @param applicationContext Application context.
     * @return Either an [AdapterLoadError] or a boolean initialization status.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // The atomic flag is checked first, so a network that never initialized or whose last init
        // failed returns an error without parsing the parameters.
        if (!isInitialized.get()) {
            return error(AdapterLoadError.Initialization)
        }

        // Being initialized is not enough: the orchestrator also decides whether the new
        // parameters match the ones recorded at init.
        return MintegralInitParams.createFrom(params)
            .flatMap { adParams ->
                initOrchestrator.isInitializedFor(adParams)
            }
    }
}
