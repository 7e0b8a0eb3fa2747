/*
 * Drives one Mintegral MBNewInterstitialHandler for the FullScreenCustomAdapter contract. load
 * creates the handler from the activity and the placement and unit ids, attaches one listener
 * object, and starts loading. That listener turns Mintegral callbacks into calls on whichever load
 * and show listeners are stored when each callback fires. show and isReady act on the handler from
 * the last load, and destroy detaches the listener.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

/**
 * Interstitial counterpart of RewardedMediationCustomAdapter around one MBNewInterstitialHandler;
 * interstitials earn no reward, so the reward listener is not kept.
 */
class InterstitialMediationCustomAdapter : FullScreenCustomAdapter {
    /**
     * Null until load. Each load replaces it with a new handler, so isReady is false before any
     * load.
     */
    private var interstitial: MBNewInterstitialHandler? = null

    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    override val isReady: Boolean
        get() = interstitial?.isReady() ?: false

    private val listener = object : NewInterstitialWithCodeListener {
        override fun onResourceLoadSuccess(ids: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) { "onResourceLoadSuccess creativeId ${interstitial?.getCreativeIdWithUnitId()} for $ids" }
            // The creative id is read from the handler at callback time and passed to the core
            // with the load result.
            loadListener?.onLoaded(AdapterLoadInfo(interstitial?.getCreativeIdWithUnitId()))
        }

        override fun onResourceLoadFailWithCode(ids: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onResourceLoadFail with code: $errorCode errorMessage: $errorMessage for $ids" }
            // Both the Mintegral code and message reach the load error. The ids are only logged.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorDescription = errorMessage))
        }

        override fun onAdShow(ids: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow: $ids" }
            showListener?.onShowed()
        }

        override fun onShowFailWithCode(ids: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onShowFail with code: $errorCode errorMessage: $errorMessage for $ids" }
            // Only the error code reaches the show error. The message stays in the log alone.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onAdClicked(ids: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClicked: $ids" }
            showListener?.onClicked()
        }

        // The RewardInfo is ignored because an interstitial grants nothing. Closing maps to a
        // dismissal.
        override fun onAdClose(ids: MBridgeIds, info: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose: $ids" }
            showListener?.onDismissed()
        }
    }

    override fun destroy() {
        // Only the listener is detached. The handler stays referenced, so isReady still asks it.
        interstitial?.setInterstitialVideoListener(null)
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialMediationCustomAdapter#load: $loadParams" }
        // The placement and unit ids from the load params tie the new handler to one ad unit.
        interstitial = MBNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId).apply {
            // The listener is attached before load, so no load callback is missed.
            setInterstitialVideoListener(listener)
            load()
        }
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    /**
     * This is empty because the listener above never reports a reward.
     */
    override fun setRewardedListener(rewardListener: RewardListener?) {}

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    /**
     * Before any load there is no handler, so show does nothing and no callback follows.
     */
    override fun show() {
        interstitial?.show()
    }
}
