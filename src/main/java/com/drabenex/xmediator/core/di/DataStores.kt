/*
 * Defines two process-wide preference stores as Context extensions: one general store and one for
 * circuit breaker data.
 */
package com.drabenex.xmediator.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The SDK's preference stores; one instance per process for each name. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "xmediator")
/**
 * Each file name must belong to a single delegate, because DataStore allows one active instance
 * per file.
 */
val Context.circuitBreakerDataStore: DataStore<Preferences> by preferencesDataStore(name = "xmediator_circuit_breaker")
