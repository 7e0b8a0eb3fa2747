/*
 * Trailing slashes are trimmed before "/ping" is appended, so a host with or without one gives the
 * same URL. Any thrown error counts as unreachable.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

/** A host is reachable when its ping endpoint answers with a successful status. */
class PingService(private val pingApi: PingApi) {
    suspend fun isReachable(host: String): Boolean =
        runCatching { pingApi.ping(host.trimEnd('/') + "/ping").isSuccessful }.getOrDefault(false)
}
