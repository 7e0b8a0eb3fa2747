/*
 * Translates each AdapterLoadError into the public InstanceError, one case to one case. The when
 * is exhaustive over the sealed class, so adding an error case stops compilation here until it is
 * mapped.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

/** Turns an adapter's load error into the instance error reported to the app and to tracking. */
internal object AdapterLoadErrorMapper {
    /**
     * There is no else branch, which is what makes the compiler demand a mapping for every new
     * case.
     */
    fun map(error: AdapterLoadError): InstanceError = when (error) {
        is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(error.adapterCode, error.errorName, error.errorDescription)
        // InvalidConfiguration builds a new InstanceError on each call, while the other
        // parameterless cases are referenced without a constructor call.
        AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration()
        AdapterLoadError.Initialization -> InstanceError.InitializationFailed
        AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
        AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
        AdapterLoadError.Unexpected -> InstanceError.Unexpected
        is AdapterLoadError.Skipped -> InstanceError.Skipped(error.reason)
    }
}
