/*
 * Stores the A/B tests only in memory, and the forced groups both in memory and in a Preferences
 * DataStore under one string-set key. Reads of forcedGroups come from memory. forceGroup and
 * resetGroup build a new map, set it in memory and then rewrite the whole stored set. On creation,
 * a background coroutine reads the stored set once and merges it into memory.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Tests are kept in memory; forced groups are persisted as "id:group" entries and read back into
 * memory when the repository is created, so they survive a restart.
 */
internal class HybridABTestRepository(private val dataStore: DataStore<Preferences>) : ABTestRepository {
    @Volatile
    private var abTests: List<ABTest> = emptyList()

    @Volatile
    override var forcedGroups: Map<Int, String> = emptyMap()
        private set

    init {
        CoroutineScope(Dispatchers.IO).launch {
            val stored = dataStore.data.firstOrNull()?.get(forcedGroupsKey).orEmpty()
            // An entry is dropped when the text before its first colon isn't an Int. Otherwise the
            // group is everything after that colon: "12:B" gives 12 to "B", and "3:a:b" gives 3 to
            // "a:b". The in-memory map is added last, so a group forced before the load finishes
            // wins over the stored one.
            forcedGroups = stored.mapNotNull { entry ->
                entry.substringBefore(':').toIntOrNull()?.let { it to entry.substringAfter(':') }
            }.toMap() + forcedGroups
        }
    }

    override fun saveABTests(abTests: List<ABTest>) {
        this.abTests = abTests
    }

    override fun getABTests(): List<ABTest> = abTests

    override suspend fun forceGroup(abTestId: Int, group: String) = persist(forcedGroups + (abTestId to group))

    override suspend fun resetGroup(abTestId: Int) = persist(forcedGroups - abTestId)

    private suspend fun persist(groups: Map<Int, String>) {
        forcedGroups = groups
        // The new set replaces the stored one whole; an empty map stores an empty set.
        dataStore.edit { it[forcedGroupsKey] = groups.map { (id, group) -> "$id:$group" }.toSet() }
    }

    private companion object {
        val forcedGroupsKey = stringSetPreferencesKey("debugging_suite_forced_ab_groups")
    }
}
