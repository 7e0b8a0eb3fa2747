/*
 * Keeps CmpEnrichedConsentRepository current: it refreshes once when started, then again on every
 * change to one of the IAB keys in ConsentPreferences.keys.
 */
package com.drabenex.xmediator.consent

import android.content.SharedPreferences
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsentRepository

/** Refreshes the enriched consent whenever a CMP writes one of the IAB values. */
class ConsentSynchronizer(
    private val consentPreferences: ConsentPreferences,
    private val consentRepository: CmpEnrichedConsentRepository
) {
    /** Kept as a field: shared preferences hold their listeners only weakly. */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key in ConsentPreferences.keys) consentRepository.refreshDetails()
    }

    fun start() {
        // Refreshes before registering, so values already stored are picked up and later writes
        // trigger refreshes. Calling start twice refreshes twice; the listener is registered with
        // the same preferences object both times.
        consentRepository.refreshDetails()
        consentPreferences.preferences.registerOnSharedPreferenceChangeListener(listener)
    }
}
