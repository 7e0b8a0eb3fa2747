/*
 * Reads vendor consent from values stored in the app's default preferences. It returns null when
 * the relevant string is absent and otherwise a yes/no answer. For TCF, a string "0110" with
 * vendor 2 reads index 1, '1', and gives true. For vendor 5, or for vendor 0 (index -1), getOrNull
 * gives null and the answer is false. For additional consent, "2~1.35~dv.9" keeps "1.35", so
 * vendor 35 gives true and vendor 9 gives false.
 */
package com.drabenex.xmediator.consent.domain

import com.drabenex.xmediator.consent.ConsentPreferences

/** Whether the consent a CMP stored grants a vendor; null when the CMP stored no such string. */
class ConsentResolver(private val consentPreferences: ConsentPreferences) {

    /** IAB TCF vendor consents: one '0'/'1' character per vendor id, starting at vendor 1. */
    fun getTcfVendorConsent(vendorId: Int): Boolean? =
        consentPreferences.preferences.getString(VENDOR_CONSENTS, null)?.let { it.getOrNull(vendorId - 1) == '1' }

    /** Google Additional Consent: "version~id.id...", listing the consented vendors; a later "~dv..." part lists disclosed ones. */
    fun getAcVendorConsent(vendorId: Int): Boolean? =
        consentPreferences.read().addtlConsent?.let { ac ->
            ac.substringAfter('~', "").substringBefore('~').split('.').any { it.toIntOrNull() == vendorId }
        }

    private companion object {
        /**
         * Read directly from the preferences because ConsentDetails carries no vendor-consent
         * field.
         */
        const val VENDOR_CONSENTS = "IABTCF_VendorConsents"
    }
}
