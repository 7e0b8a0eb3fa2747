/*
 * Holds the latest remote config map. It stays empty until applyRemoteConfig first runs, and each
 * call replaces it.
 */
package com.drabenex.xmediator.core.domain.initialization

/** Keeps the remote config of the last init response. */
internal class RemoteConfigRepository {
    var remoteConfig: Map<String, Any> = emptyMap()
        private set

    fun applyRemoteConfig(remoteConfig: Map<String, Any>) {
        this.remoteConfig = remoteConfig
    }
}
