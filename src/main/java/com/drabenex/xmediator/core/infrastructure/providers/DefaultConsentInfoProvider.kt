/*
 * Adapts ConsentRepository3 to the ConsentInfoProvider interface. Every call asks the repository
 * again, so nothing is cached here.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.consent.Consent2
import com.drabenex.xmediator.core.domain.consent.ConsentInfoProvider
import com.drabenex.xmediator.core.domain.consent.ConsentRepository3

/** Consent as sent with requests: the app's consent enriched with what the CMP stored. */
class DefaultConsentInfoProvider(private val consentRepository: ConsentRepository3) : ConsentInfoProvider {
    override fun getConsent(): Consent2 = consentRepository.getConsent()
}
