/*
 * Read-only source of the combined consent snapshot.
 */
package com.drabenex.xmediator.core.domain.consent

/** Consent as reported with the device information. */
interface ConsentInfoProvider {
    fun getConsent(): Consent2
}
