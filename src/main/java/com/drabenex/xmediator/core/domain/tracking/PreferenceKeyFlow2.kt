/*
 * Adapts a flow of preferences snapshots into a flow of nullable ints. It wraps the downstream
 * collector in an adapter that reads one key from each snapshot it receives.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the stored session count.
class PreferenceKeyFlow2(private val upstream: Flow<Preferences>) : Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {
        // Subscribes to the upstream once for each collect call and passes the downstream
        // collector through the adapter below.
        upstream.collect(PreferenceKeyCollector(collector))
    }

    class PreferenceKeyCollector(
        private val collector: FlowCollector<Int?>,
    ) : FlowCollector<Preferences> {

        /**
         * Emits null when the snapshot lacks the key, and repeated equal counts are all forwarded.
         */
        override suspend fun emit(value: Preferences) =
            collector.emit(value[SessionTracker.sessionCountKey])
    }
}
