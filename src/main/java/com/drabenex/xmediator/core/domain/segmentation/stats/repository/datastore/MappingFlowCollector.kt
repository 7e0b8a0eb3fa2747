/*
 * Turns a stream of Preferences into a stream of the sessionConfig value by reading that key and
 * passing it on.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MappingFlowCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesKeys2.sessionConfig] as T)
    }
}
