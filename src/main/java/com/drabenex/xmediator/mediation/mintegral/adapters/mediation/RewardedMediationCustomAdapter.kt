/*
 * Wraps a Mintegral rewarded video handler so the mediation layer can load it, show it and hear
 * its events through its own listener types. Each load builds a fresh handler, attaches the single
 * shared SDK listener object and starts the request. That listener forwards SDK callbacks to
 * whichever load, reward and show listeners are stored at that moment. Show picks between the two
 * handler overloads depending on the stored reward id, and destroy detaches the listener from the
 * current handler.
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
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

class RewardedMediationCustomAdapter : FullScreenCustomAdapter {
    /**
     * Replaced on every load and null until the first one, so before any load isReady is false and
     * show does nothing.
     */
    private var rewarded: MBRewardVideoHandler? = null
    /**
     * Taken from the latest load params and read by show to choose which show overload to call.
     */
    private var rewardId: String? = null

    /**
     * These three listeners are read only when a callback fires, so a listener set after load
     * still gets later events, and a null one silently drops them.
     */
    private var loadListener: LoadableListener? = null
    private var rewardListener: RewardListener? = null
    private var showListener: AdapterShowListener? = null

    override val isReady: Boolean
        get() = rewarded?.isReady() ?: false

    /**
     * One instance is shared by every handler this adapter creates. It reads the current rewarded
     * field, so after a second load the creative id comes from the newest handler.
     */
    private val listener = object : RewardVideoWithCodeListener {
        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose: $mBridgeIds | $rewardInfo" }
            // The reward fires only when the SDK reports a complete view; an early close still
            // dismisses, with no reward. The reward is sent before the dismissal.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow: $mBridgeIds" }
            showListener?.onShowed()
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onEndcardShow: $mBridgeIds" }
        }

        // Only logged; the load listener is notified from onVideoLoadSuccess instead.
        override fun onLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onLoadSuccess: $mBridgeIds" }
        }

        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // Only the numeric code reaches the show listener; the message is logged.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onVideoAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoAdClicked: $mBridgeIds" }
            showListener?.onClicked()
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoComplete: $mBridgeIds" }
        }

        override fun onVideoLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // Unlike show failures, both the code and the SDK message are passed on.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorDescription = errorMessage))
        }

        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) { "onVideoLoadSuccess creativeId ${rewarded?.getCreativeIdWithUnitId()} requestId: ${rewarded?.getRequestId()} for $mBridgeIds" }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    rewarded?.getCreativeIdWithUnitId()
                )
            )
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedMediationCustomAdapter#destroy: $rewardId" }
        // After this, SDK callbacks no longer reach the stored listeners. The handler itself stays
        // referenced until the next load.
        rewarded?.setRewardVideoListener(null)
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegral) { "RewardedMediationCustomAdapter#load: $loadParams" }
        // Stored before the handler is built, so a later show uses this load's id.
        rewardId = loadParams.rewardId
        rewarded = MBRewardVideoHandler(
            activity,
            loadParams.placementId,
            loadParams.unitId
        ).apply {
            // The listener is attached before load() so that the callbacks for this request are
            // delivered to it.
            setRewardVideoListener(listener)
            load()
        }
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedMediationCustomAdapter#show: $rewardId" }
        // Null, empty or whitespace-only ids use the plain show(); any other value, such as "abc",
        // is passed as show("abc").
        if (rewardId.isNullOrBlank()) {
            rewarded?.show()
        } else {
            rewarded?.show(rewardId)
        }
    }
}
