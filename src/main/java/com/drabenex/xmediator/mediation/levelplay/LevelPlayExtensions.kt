package com.drabenex.xmediator.mediation.levelplay

import android.content.Context
import com.unity3d.mediation.LevelPlay

/** Opens LevelPlay's integration test suite; the debugging suite calls it by reflection. */
fun openIntegrationTestSuite(context: Context) = LevelPlay.launchTestSuite(context)
