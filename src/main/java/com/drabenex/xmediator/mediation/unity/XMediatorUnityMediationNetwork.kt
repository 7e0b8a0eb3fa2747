/*
 * Connects the Unity Ads network to the mediation layer. initialize() parses UnityInitParams and
 * runs InitAction. Only when that succeeds does it store the unique-request-id flag and record the
 * params with the SingleInit orchestrator. isInitialized() first writes consent metadata to Unity,
 * then asks the orchestrator about the parsed params. The adapter factories parse UnityLoadParams
 * and wrap the result. Interstitial and rewarded both use UnityFullscreenAdapter and read the flag
 * left by the last successful initialize(), so adapters created before that get false.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.metadata.MetaData
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorUnityMediationNetwork : MediationNetwork {

    /**
     * Stays false until an initialize() call completes successfully.
     */
    private var unityFullscreenUniqueRequestIdEnabled: Boolean = false
    private val initOrchestrator = SingleInit()

    @Suppress("DEPRECATION")
    private fun setHasUserConsentLegacy(hasUserConsent: Boolean?, metadata: MetaData) {
        // A null consent value writes nothing, leaving whatever value the metadata already held.
        hasUserConsent?.let {
            metadata.set("gdpr.consent", it)
            metadata.commit()
        }
    }

    private fun setupConsent(
        applicationContext: Context,
        consent: Consent
    ) {
        val metadata = MetaData(applicationContext)
        updateWithConsentResolver(metadata)
        // Each field is optional and a null one skips its key; every key that is set is committed
        // on its own.
        consent.doNotSell?.let {
            metadata.set("privacy.consent", !it) // Unity setDoNotSell(true) is the same as Unity privacy.consent(false)
            metadata.commit()
        }
        consent.isChildDirected?.let {
            // The flag is passed through unchanged, so a child-directed value of true sets
            // user.nonbehavioral to true.
            metadata.set("user.nonbehavioral", it)
            metadata.commit()
        }
    }

    private fun updateWithConsentResolver(metadata: MetaData) {
        val log = StringBuilder()
        log.append("Setting setHasUserConsent of vendorId:")
        val acVendorId = Consent.acVendorId
        // With no vendor id, nothing is written and the log holds only the prefix.
        if (acVendorId != null) {
            val vendicaACVendorId = acVendorId.toInt()
            log.append(" ${vendicaACVendorId}")
            val hasConsent = ConsentUtils.hasAcConsent(vendicaACVendorId)
            log.append(" with value: $hasConsent")
            setHasUserConsentLegacy(hasConsent, metadata)
        }
        XMediatorLogger.debug(Category.unity) { log.toString() }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        @Suppress("UNCHECKED_CAST")
        val stringParams: Map<String, String> = params as? Map<String, String> ?: emptyMap()
        return UnityLoadParams.createFrom(stringParams).flatMap {
            success(UnityBannerAdapter(bannerSize, it, activityWeakReference))
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        @Suppress("UNCHECKED_CAST")
        val stringParams: Map<String, String> = params as? Map<String, String> ?: emptyMap()
        return UnityLoadParams.createFrom(stringParams).flatMap {
            success(UnityFullscreenAdapter(it, unityFullscreenUniqueRequestIdEnabled))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        @Suppress("UNCHECKED_CAST")
        val stringParams: Map<String, String> = params as? Map<String, String> ?: emptyMap()
        return UnityLoadParams.createFrom(stringParams).flatMap {
            success(UnityFullscreenAdapter(it, unityFullscreenUniqueRequestIdEnabled))
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        return UnityInitParams.createFrom(params).flatMap { initParams ->
            InitAction()
                .initialize(applicationContext, initParams)
                .flatMap {
                    // These updates sit inside the success branch, so a failed initialization
                    // keeps the earlier flag and recorded params.
                    unityFullscreenUniqueRequestIdEnabled = initParams.unityFullscreenUniqueRequestIdEnabled
                    initOrchestrator.wasInitializedWith(initParams)
                    success(it)
                }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Consent is written on every status check, before params are parsed, so it is applied
        // even when the init params turn out invalid.
        setupConsent(applicationContext = applicationContext, consent = Consent.createFrom(params))
        return UnityInitParams
            .createFrom(params)
            .flatMap { initOrchestrator.isInitializedFor(it) }
    }
}
