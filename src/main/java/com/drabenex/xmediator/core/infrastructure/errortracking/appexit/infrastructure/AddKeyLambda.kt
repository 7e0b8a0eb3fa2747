/*
 * Acts as a DataStore edit block that records an error report's timestamp, as a string, in the
 * repository's reported-keys set.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.appexit.infrastructure

import androidx.datastore.preferences.core.MutablePreferences
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

// Adds the event's key to the stored set of reported keys.
internal class AddKeyLambda(
    private val repository: AndroidAppExitRepository,
    private val event: ErrorReport
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        // A missing entry counts as empty, so the first report creates the set.
        val current = prefs[repository.reportedKeysKey] ?: emptySet()
        // Set union makes saving the same timestamp twice a no-op.
        prefs[repository.reportedKeysKey] = current + event.timestamp.toString()
    }
}
