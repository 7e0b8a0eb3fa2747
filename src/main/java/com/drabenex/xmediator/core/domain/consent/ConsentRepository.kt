/*
 * Consent storage contract: suspend methods read and write the app's consent, while default
 * methods keep the CMP record and the economic area in plain properties.
 */
package com.drabenex.xmediator.core.domain.consent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationRecord

/** Holds the consent the app set, and the outcome of the CMP automation. */
interface ConsentRepository {
    var cmpConfig: CmpAutomationRecord?
    var economicArea: String?
    val consent: ConsentInformation

    suspend fun initialize(dataStore: DataStore<Preferences>)
    suspend fun updateConsent(information: ConsentInformation)
    suspend fun resolveConsent(): ConsentInformation
    suspend fun resetChildDirected()

    /**
     * The default only sets cmpConfig; implementations may override it.
     */
    fun save(record: CmpAutomationRecord) {
        cmpConfig = record
    }

    /**
     * Keeps the consent string of the init response, the economic area the backend places the
     * user in.
     */
    fun saveConsentString(consentString: String) {
        // Stored unchanged, so after this call economicArea holds exactly the consentString text.
        economicArea = consentString
    }
}
