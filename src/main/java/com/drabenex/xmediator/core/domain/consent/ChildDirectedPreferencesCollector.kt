/*
 * Turns each preferences snapshot into the stored child-directed flag and forwards it, passing
 * null when the key is absent.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class ChildDirectedPreferencesCollector<T>(
    private val collector: FlowCollector<Boolean?>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[ConsentRepository2.childDirectedKey])
    }
}
