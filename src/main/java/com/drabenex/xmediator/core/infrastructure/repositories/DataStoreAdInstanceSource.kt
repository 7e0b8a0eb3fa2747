package com.drabenex.xmediator.core.infrastructure.repositories

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

// Ad instances kept as JSON in the SDK's preferences, one entry per key.
class DataStoreAdInstanceSource(private val dataStore: DataStore<Preferences>, private val gson: Gson) {

    suspend fun <T> read(key: String, type: Class<T>): T? =
        dataStore.data.first()[stringPreferencesKey(key)]?.let { gson.fromJson(it, type) }

    suspend fun write(key: String, value: Any) {
        dataStore.edit { it[stringPreferencesKey(key)] = gson.toJson(value) }
    }
}
