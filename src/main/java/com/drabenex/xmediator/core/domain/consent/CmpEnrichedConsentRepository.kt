/*
 * Builds Consent2 from the app's consent repository and cached IAB details.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.consent.ConsentPreferences

/** Joins the app's consent with the IAB values; those are read once and then refreshed on change. */
class CmpEnrichedConsentRepository(
    private val consentRepository: ConsentRepository,
    private val consentPreferences: ConsentPreferences
) : ConsentRepository3 {

    /**
     * Volatile, so a refresh on one thread is seen by getConsent on another.
     */
    @Volatile
    private var details: ConsentDetails? = null

    fun refreshDetails() {
        details = consentPreferences.read()
    }

    override fun getConsent(): Consent2 {
        // Preferences are read only when nothing is cached: the first call reads and stores them,
        // and later calls reuse them until refreshDetails runs.
        val current = details ?: consentPreferences.read().also { details = it }
        return Consent2(consentRepository.consent, current, consentRepository.cmpConfig, consentRepository.economicArea)
    }
}
