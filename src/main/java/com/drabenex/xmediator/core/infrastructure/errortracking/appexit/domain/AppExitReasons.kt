/*
 * Holds fixed sets of reason codes. ALL is their union plus 99, so membership in ALL covers the
 * three groups and the catch-all code.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.domain

/**
 * Groups of exit reasons selected by the app-exit tracking toggles, in the SDK's reason codes that
 * AppExitInfoMapper.mapReason gives ApplicationExitInfo2.reason (not Android's REASON_* values).
 */
internal object AppExitReasons {
    /** Crash, native crash, ANR. */
    val CRASH_REASONS = setOf(1, 2, 3)
    /** User requested, user stopped. */
    val USER_REASONS = setOf(6, 7)
    /**
     * Low memory, excessive resource usage, dependency died, other, signaled, permission change,
     * initialization failure.
     */
    val SYSTEM_REASONS = setOf(4, 5, 8, 9, 10, 11, 12)
    /** The above and 99: any reason the mapper doesn't name (unknown, exit self, later ones). */
    val ALL = CRASH_REASONS + USER_REASONS + SYSTEM_REASONS + 99

    /**
     * A getter that returns the same CRASH_REASONS set instance, not a copy.
     */
    val crashReasons get() = CRASH_REASONS
}
