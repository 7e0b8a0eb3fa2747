/*
 * Holds the string preference key under which the session configuration JSON is stored.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore

import androidx.datastore.preferences.core.stringPreferencesKey

/** DataStore keys of segmentation stats. */
internal object PreferencesKeys2 {
    val sessionConfig = stringPreferencesKey("x3m_session_config")
}
