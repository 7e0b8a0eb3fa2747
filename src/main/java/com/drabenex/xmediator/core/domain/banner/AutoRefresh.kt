/*
 * Describes whether a network SDK refreshes banners itself, and with what delays.
 */
package com.drabenex.xmediator.core.domain.banner

/** Whether the network SDK refreshes a loaded banner by itself. */
enum class AutoRefresh { Enabled, Disabled }

/** The SDK's own banner refresh timers; delays in milliseconds. */
sealed class AutoRefreshTime {
    object None : AutoRefreshTime()

    /**
     * Both delays are read as milliseconds, and nothing here checks that they are positive.
     */
    data class Enabled(val autoRefreshDelay: Long, val autoLoadDelay: Long) : AutoRefreshTime()
}
