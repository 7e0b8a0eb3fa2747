/*
 * Bridges IronSource's init callbacks into the suspended IronSourceInitializer.initialize call
 * through its continuation.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener

/** Resumes IronSourceInitializer.initialize with the SDK's init result; a success is recorded on the initializer. */
internal class IronSourceInitListener(
    private val initializer: IronSourceInitializer,
    private val params: IronSourceInitParams,
    private val continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
) : InitListener {
    override fun onInitSuccess() {
        // The params are recorded before resuming, so code that continues after the await already
        // sees the initializer marked with them.
        initializer.wasInitializedWith(params)
        continuation.resume(success(Unit))
    }

    override fun onInitFailed(error: IronSourceError) {
        // The IronSource error detail is discarded. Callers only ever see
        // AdapterLoadError.Initialization.
        continuation.resume(error(AdapterLoadError.Initialization))
    }
}
