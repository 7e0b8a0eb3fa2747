/*
 * Keeps the test suite switch in process-wide state that only readFrom changes.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context

/** Switches of the LevelPlay adapter, read from the init params before the SDK starts. */
internal object LevelPlayToggles {
    var enableIntegrationTestSuite: Boolean = false
        private set

    /**
     * The context is not used. The switch comes from the params alone.
     */
    @Suppress("UNUSED_PARAMETER")
    fun readFrom(params: LevelPlayInitParams, context: Context) {
        enableIntegrationTestSuite = params.enableTestSuite
    }
}
