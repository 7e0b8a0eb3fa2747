/*
 * Holds the consent information given to the SDK and keeps its child-directed flag in a
 * preferences store, so a flag given before the store exists, or in an earlier run, can be
 * restored. updateConsent records the input, writes the flag and then resolves and caches the
 * effective consent, which the consent property returns. resolveConsent fills a missing flag from
 * the store and saves the result back as the current input.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationRecord
import com.drabenex.xmediator.core.domain.initialization.utils.initialization
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class ConsentRepository2(coroutineDispatchers: CoroutineDispatchers = CoroutineDispatchers()) : ConsentRepository {

    /**
     * Null until initialize runs, and every store read or write is skipped while it is null.
     */
    private var dataStore: DataStore<Preferences>? = null
    private var consentInformation: ConsentInformation? = null
    /**
     * Last resolved value; the consent property returns a default instance until it is set.
     */
    private var cachedConsent: ConsentInformation? = null
    override var cmpConfig: CmpAutomationRecord? = null
    override var economicArea: String? = null

    override val consent: ConsentInformation
        get() = cachedConsent ?: ConsentInformation()

    /**
     * Hands this repository to the toggle observer on the background dispatcher as soon as it is
     * built.
     */
    init {
        CoroutineScope(coroutineDispatchers.background).launch {
            XMediatorToggles.observeConsent(this@ConsentRepository2)
        }
    }

    override suspend fun initialize(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // Replays the flag of any consent received before the store was set, since those writes
        // were skipped.
        consentInformation?.let { updateChildDirected(it.isChildDirected) }
    }

    override suspend fun updateConsent(information: ConsentInformation) {
        XMediatorLogger.info(Category.initialization) { "Consent: $information" }

        consentInformation = information
        // Persists the flag before resolving; with the consent toggle off, the cache ends up as a
        // default instance.
        updateChildDirected(information.isChildDirected)
        cachedConsent = resolveConsent()
    }

    override suspend fun resolveConsent(): ConsentInformation {
        if (!XMediatorToggles.isConsentInformationEnabled)
            return ConsentInformation()

        val consent = consentInformation
        return when {
            consent == null || consent.isChildDirected != null -> {
                // An explicitly set child-directed flag is used as is; the stored one is only read without it.
                if (consent != null) {
                    cachedConsent = consent
                    return consent
                }
                // Takes the first stored snapshot; with no store, or no key in it, the flag stays
                // null.
                val isChildDirected = dataStore?.data?.let { data ->
                    flow { data.collect(ChildDirectedPreferencesCollector<Boolean?>(this)) }
                }?.firstOrNull()
                val newConsent = ConsentInformation(isChildDirected = isChildDirected)
                consentInformation = newConsent
                cachedConsent = newConsent
                newConsent
            }

            else -> {
                // Example: an input with hasUserConsent true, a null flag and a stored true gives
                // a copy with the flag true; that copy becomes the input, so later calls take the
                // first branch without reading the store.
                val isChildDirected = dataStore?.data?.let { data ->
                    flow { data.collect(ChildDirectedFlowCollector<Boolean?>(this)) }
                }?.firstOrNull()
                val newConsent = ConsentInformation(
                    hasUserConsent = consent.hasUserConsent,
                    doNotSell = consent.doNotSell,
                    isChildDirected = isChildDirected,
                    isCMPAutomationEnabled = consent.isCMPAutomationEnabled,
                    cmpDebugSettings = consent.cmpDebugSettings,
                )
                consentInformation = newConsent
                cachedConsent = newConsent
                newConsent
            }
        }
    }

    override suspend fun resetChildDirected() {
        dataStore?.edit { it.remove(childDirectedKey) }
    }

    private suspend fun updateChildDirected(isChildDirected: Boolean?) {
        // Only true is ever written: false removes the key, so it reads back as null, and null
        // leaves the stored value as it is.
        when (isChildDirected) {
            true -> dataStore?.edit { it[childDirectedKey] = true }
            false -> resetChildDirected()
            null -> Unit
        }
    }

    internal companion object {
        internal val childDirectedKey = booleanPreferencesKey("consent_information_is_child_directed")
    }
}
