/*
 * Installs thread and VM StrictMode policies that detect every supported check and only log
 * violations. The thread policy covers only the thread that calls enable; the VM policy covers the
 * whole process.
 */
package com.drabenex.xmediator.core.domain.strictmode

import android.os.StrictMode

/** Turns on StrictMode detection (logged, not fatal) so the SDK's own violations show in Logcat. */
object StrictModeSetup {
    fun enable() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
    }
}
