package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain

import android.app.ApplicationExitInfo

// Groups of ApplicationExitInfo reasons selected by the app-exit tracking toggles.
internal object AppExitReasons {
    val CRASH_REASONS = setOf(
        ApplicationExitInfo.REASON_CRASH,
        ApplicationExitInfo.REASON_CRASH_NATIVE,
        ApplicationExitInfo.REASON_ANR,
    )
    val USER_REASONS = setOf(
        ApplicationExitInfo.REASON_USER_REQUESTED,
        ApplicationExitInfo.REASON_USER_STOPPED,
        ApplicationExitInfo.REASON_EXIT_SELF,
    )
    val SYSTEM_REASONS = setOf(
        ApplicationExitInfo.REASON_LOW_MEMORY,
        ApplicationExitInfo.REASON_SIGNALED,
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE,
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE,
        ApplicationExitInfo.REASON_PERMISSION_CHANGE,
        ApplicationExitInfo.REASON_DEPENDENCY_DIED,
        ApplicationExitInfo.REASON_OTHER,
    )
    val ALL = CRASH_REASONS + USER_REASONS + SYSTEM_REASONS + ApplicationExitInfo.REASON_UNKNOWN

    val crashReasons get() = CRASH_REASONS
}
