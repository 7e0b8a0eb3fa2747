/*
 * Drives one Unity placement through load and show. onLoad calls UnityAds.load, and the load
 * callback sets loaded and reports success. onShowed clears loaded before calling UnityAds.show,
 * so a shown ad is not reported ready again. The show listener maps Unity's show events onto the
 * mediation's show listener and grants the reward only for a completed view. The loaded flag is
 * kept by this class and is never asked of Unity.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

/**
 * Loads and shows one Unity placement for interstitials and rewarded ads. With the unique request id
 * on, load and show carry this adapter's own object id, so loads of the same placement stay apart.
 */
internal class UnityFullscreenAdapter(
    private val loadParams: UnityLoadParams,
    uniqueRequestIdEnabled: Boolean,
) : RewardedAdapter() {

    /**
     * Generated once per adapter, so its load and its show carry the same id; null leaves both
     * option objects without an object id.
     */
    private val objectId: String? = if (uniqueRequestIdEnabled) UUID.randomUUID().toString() else null
    private var loaded = false

    private val unityLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {
            XMediatorLogger.info(Category.unity) { "onUnityAdsAdLoaded: placementId: $placementId" }
            loaded = true
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
            XMediatorLogger.info(Category.unity) { "onUnityAdsFailedToLoad: $error -> $message" }
            // The code comes from the ordinal of Unity's error enum and the name from its name,
            // along with Unity's message.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.ordinal, error.name, message))
        }
    }

    private val unityShowListener = object : IUnityAdsShowListener {
        override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
            XMediatorLogger.warning(Category.unity) { "onUnityAdsShowFailure: $error -> $message" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.ordinal, error.name))
        }

        override fun onUnityAdsShowStart(placementId: String) {
            showListener?.onShowed()
        }

        override fun onUnityAdsShowClick(placementId: String) {
            showListener?.onClicked()
        }

        // Only a video watched to the end earns the reward.
        override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                rewardListener?.onEarnReward()
            }
            // Dismissal is reported for every completion state, after any reward.
            showListener?.onDismissed()
        }
    }

    override fun isReady(): Boolean = loaded

    override fun onLoad() {
        val options = UnityAdsLoadOptions().apply { objectId?.let { setObjectId(it) } }
        UnityAds.load(loadParams.placementId, options, unityLoadListener)
    }

    override fun onShowed(activity: Activity) {
        // Cleared before show, so isReady turns false as soon as showing starts, whatever the
        // outcome.
        loaded = false
        val options = UnityAdsShowOptions().apply { objectId?.let { setObjectId(it) } }
        UnityAds.show(activity, loadParams.placementId, options, unityShowListener)
    }

    override fun onDestroy() {
        // Only the flag is cleared; nothing is released in Unity.
        loaded = false
    }
}
