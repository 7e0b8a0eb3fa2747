/*
 * Keeps one generated id per install: cached in a volatile field, backed by a string preference,
 * and created with the UuidProvider only when neither holds one. readPending and writePending both
 * run under one mutex, so concurrent first reads agree on a single id and a regeneration cannot
 * interleave with a read. getUserId is the entry point for callers that cannot suspend; it bridges
 * into readPending.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.tracking.TrackingDataSource
import com.drabenex.xmediator.core.domain.tracking.UserIdProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The SDK's own id of this install (the "Xifa"): generated on first use and kept in the DataStore,
 * sent as X-User-Id and shown by the debugging suite.
 */
internal class DataStoreUserIdProvider(
    private val dataStore: DataStore<Preferences>,
    private val uuidProvider: UuidProvider = UuidGenerator(),
) : UserIdProvider, TrackingDataSource {

    /**
     * Kotlin's Mutex is not reentrant, so save must stay lock-free: both locked methods call it
     * while they hold this mutex.
     */
    private val mutex = Mutex()

    @Volatile
    private var userId: String? = null

    /** Blocks only on the first call of the process (OkHttp calls it on its own thread). */
    override fun getUserId(): String = userId ?: runBlocking { readPending() }

    override suspend fun readPending(): String = mutex.withLock {
        // The order is cache, then stored preference, then a fresh id that is saved before it is
        // cached. The final also caches whichever of these was used.
        userId ?: (dataStore.data.first()[userIdKey] ?: uuidProvider.generate().also { save(it) })
            .also { userId = it }
    }

    /**
     * Replaces the Xifa with a newly generated one. Another provider that has already read the old
     * id keeps it until the next start.
     */
    override suspend fun writePending() {
        mutex.withLock { userId = uuidProvider.generate().also { save(it) } }
    }

    private suspend fun save(id: String) {
        dataStore.edit { it[userIdKey] = id }
    }

    private companion object {
        val userIdKey = stringPreferencesKey("xmediator_user_id")
    }
}
