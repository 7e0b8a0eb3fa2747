/*
 * Turns Unity's callback-based start into a suspend call. wrapCallback passes a continuation to
 * the block, which starts UnityAds and resumes the continuation from whichever initialization
 * callback fires. Success resumes with Unit. Failure is logged with Unity's error and message,
 * then resumes with the generic Initialization error.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import kotlin.coroutines.coroutineContext

/** Starts Unity Ads and suspends until it reports the outcome. */
internal class InitAction {
    suspend fun initialize(applicationContext: Context, initParams: UnityInitParams): Either<AdapterLoadError, Unit> =
        wrapCallback(coroutineContext) { continuation ->
            UnityAds.initialize(applicationContext, initParams.gameId, initParams.test, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    XMediatorLogger.debug(Category.unity) { "Init: success" }
                    continuation.resume(success(Unit))
                }

                override fun onInitializationFailed(initError: UnityAds.UnityAdsInitializationError, message: String) {
                    XMediatorLogger.error(Category.unity) { "Init: $initError -> $message" }
                    // Unity's specific error is only logged; callers see just Initialization.
                    continuation.resume(error(AdapterLoadError.Initialization))
                }
            })
        }
}
