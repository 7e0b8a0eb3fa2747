/*
 * Turns the suspending HostSelector and PingService calls into plain calls for the interceptor,
 * running each on the io dispatcher inside runBlocking.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.runBlocking

/** Called from OkHttp's threads, so it blocks them while the store is read or hosts are pinged. */
class HostSwitcher(
    private val hostSelector: HostSelector,
    private val pingService: PingService,
    private val dispatchers: CoroutineDispatchers
) {
    fun currentHost(): String = runBlocking(dispatchers.io) { hostSelector.currentHost() }

    /** Returns the first other candidate that answers a ping, now selected, or null when none does. */
    fun switchHost(failedHost: String): String? = runBlocking(dispatchers.io) {
        // Candidates are pinged one at a time in list order, and the search stops at the first
        // reachable one. When every other host is down, each costs a full ping before null comes
        // back.
        hostSelector.candidates()
            .filter { it != failedHost }
            .firstOrNull { pingService.isReachable(it) }
            ?.also { hostSelector.select(it) }
    }
}
