/*
 * Picks the host requests go to and caches it in memory. currentHost reads the store and the
 * supplier only until a value is cached, and select replaces the cache and persists the new host.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.HostSupplier

/** The host requests go to: the one switched to, else the configured one. */
class HostSelector(private val repository: HostSwitchRepository) {

    /**
     * Marked volatile so a host written on one OkHttp thread is seen by the others.
     */
    @Volatile
    private var selected: String? = null

    suspend fun currentHost(): String =
        selected ?: (repository.getSelectedHost() ?: HostSupplier.getHost()).also { selected = it }

    suspend fun select(host: String) {
        selected = host
        repository.setSelectedHost(host)
    }

    fun candidates(): List<String> = listOf(HostSupplier.getHost()) + HostSupplier.getFallbackHosts()
}
