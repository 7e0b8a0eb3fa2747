package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Runs tasks on one background thread, so Unity's listener gets callbacks in order and off the main thread. */
object BackgroundThreadExecutor : Executor by Executors.newSingleThreadExecutor()
