/*
 * Gives read access to the consent state the SDK currently holds.
 */
package com.drabenex.xmediator.core.domain.consent

/** Read side of consent, as sent with requests and events. */
interface ConsentRepository3 {
    fun getConsent(): Consent2
}
