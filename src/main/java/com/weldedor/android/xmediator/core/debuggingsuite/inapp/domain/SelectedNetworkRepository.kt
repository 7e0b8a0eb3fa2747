/*
 * Stores the name of the network chosen for in-app testing. The actions in InAppTestingActions
 * read, save and clear it; get returns null when nothing is stored.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

/** Name of the network chosen for in-app testing; null when no test is running. */
interface SelectedNetworkRepository {
    /**
     * Suspends, because implementations may read from storage.
     */
    suspend fun get(): String?
    suspend fun save(networkName: String)
    suspend fun clear()
}
