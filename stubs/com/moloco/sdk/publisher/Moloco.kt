// Stand-in for the Moloco SDK (not its real code): only the members the adapters call.
package com.moloco.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.moloco.sdk.publisher.init.MolocoInitParams
import java.util.UUID

enum class MolocoBidTokenError(val errorCode: Int, val description: String) {
    NOT_INITIALIZED(-1, "Moloco SDK is not initialized"),
}

fun interface MolocoBidTokenListener {
    fun onBidTokenResult(bidToken: String, error: MolocoBidTokenError?)
}

/** Initialization succeeds; bid tokens are issued once initialized. Results arrive on the main thread. */
object Moloco {
    @Volatile
    private var initialized = false

    fun initialize(initParams: MolocoInitParams, listener: MolocoInitializationListener?) {
        // This stub ignores the parameters and always reports SUCCESS, whereas Moloco can report
        // FAILURE.
        Handler(Looper.getMainLooper()).post {
            initialized = true
            listener?.onMolocoInitializationStatus(MolocoInitStatus(Initialization.SUCCESS, "Initialized"))
        }
    }

    fun isInitialized(): Boolean = initialized

    /** Ad objects exist only once the SDK is initialized; otherwise the callback gets null. */
    fun createBanner(context: Context, adUnitId: String, width: Int, height: Int, callback: (Banner?) -> Unit) {
        callback(if (initialized) Banner(context, adUnitId, width, height) else null)
    }

    fun createInterstitial(adUnitId: String, callback: (InterstitialAd?) -> Unit) {
        callback(if (initialized) InterstitialAd(adUnitId) else null)
    }

    fun createRewardedInterstitial(adUnitId: String, callback: (RewardedInterstitialAd?) -> Unit) {
        callback(if (initialized) RewardedInterstitialAd(adUnitId) else null)
    }

    fun getBidToken(mediationInfo: MediationInfo?, context: Context, listener: MolocoBidTokenListener) {
        Handler(Looper.getMainLooper()).post {
            if (initialized) {
                listener.onBidTokenResult(UUID.randomUUID().toString(), null)
            } else {
                listener.onBidTokenResult("", MolocoBidTokenError.NOT_INITIALIZED)
            }
        }
    }
}
