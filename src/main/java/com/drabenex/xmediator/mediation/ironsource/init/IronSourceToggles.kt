/*
 * Keeps the adapter's verbose switch in process-wide state that only readFrom can change.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams

/** Switches of the IronSource adapter, read from the init params before the SDK starts. */
internal object IronSourceToggles {
    /**
     * False until readFrom is called.
     */
    var verbose: Boolean = false
        private set

    fun readFrom(params: IronSourceInitParams) {
        verbose = params.verbose
    }
}
