/*
 * Copies the tracker's current session count into mutable preferences, replacing any value already
 * stored under that key.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveStatsLambda(private val stats: SessionTracker) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[SessionTracker.sessionCountKey] = stats.sessionCount
    }
}
