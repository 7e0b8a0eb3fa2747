package com.drabenex.xmediator.mediation.levelplay

import android.content.Context
import android.content.pm.ApplicationInfo

// Switches of the LevelPlay adapter, read at init; the integration test suite is only for debuggable apps.
internal object LevelPlayToggles {
    var enableIntegrationTestSuite: Boolean = false
        private set

    fun readFrom(params: LevelPlayInitParams, context: Context) {
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        enableIntegrationTestSuite = params.enableTestSuite && debuggable
    }
}
