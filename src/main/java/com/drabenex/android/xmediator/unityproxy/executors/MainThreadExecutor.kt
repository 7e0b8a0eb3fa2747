/*
 * Adapts Executor to the main looper by posting each command to a Handler bound to it.
 */
package com.drabenex.android.xmediator.unityproxy.executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs tasks on the Android main thread, in submission order. */
object MainThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        // post only queues the command; it runs on a later looper pass, even when execute is
        // called from the main thread itself.
        handler.post(command)
    }
}
