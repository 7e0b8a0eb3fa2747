/*
 * Turns LevelPlay's init callbacks into the result of a suspended initialization, logging both
 * outcomes under the LevelPlay category.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener

/** Resumes the LevelPlay initialization with its result; a success records the app key it was done with. */
internal class InitializeSdkListener(
    private val safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
    private val appKey: String,
) : LevelPlayInitListener {
    override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        XMediatorLogger.info(debugCategory) { "SDK initialized" }
        // The key is stored before resuming, so it is recorded by the time the awaiting code
        // continues. A failed init leaves the previous key untouched.
        LevelPlayInitializer.lastAppKey = appKey
        safeContinuation.resume(success(Unit))
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        XMediatorLogger.info(debugCategory) { "SDK initialization failed: $error" }
        // The LevelPlay error appears only in the log text. The result carries the generic
        // Initialization error.
        safeContinuation.resume(error(AdapterLoadError.Initialization))
    }
}
