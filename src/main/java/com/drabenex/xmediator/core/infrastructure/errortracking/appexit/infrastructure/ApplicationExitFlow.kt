/*
 * Wraps a preferences flow so that, for each upstream snapshot, collectors receive the
 * reported-keys set, or null when that key is absent.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.infrastructure

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the stored set of reported keys.
internal class ApplicationExitFlow(
    private val upstream: Flow<Preferences>,
    private val repository: AndroidAppExitRepository
) : Flow<Set<String>?> {

    override suspend fun collect(collector: FlowCollector<Set<String>?>) {
        // Each collect call subscribes to upstream anew, and an unchanged set is emitted again.
        upstream.collect { prefs ->
            collector.emit(prefs[repository.reportedKeysKey])
        }
    }
}
