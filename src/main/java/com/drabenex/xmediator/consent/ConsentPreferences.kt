/*
 * Wraps the app's default SharedPreferences and reads the four IAB consent keys into a
 * ConsentDetails. The same instance gives ConsentSynchronizer the preferences to watch and the key
 * set that decides whether a change matters.
 */
package com.drabenex.xmediator.consent

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.drabenex.xmediator.core.domain.consent.ConsentDetails

/** Reads the IAB consent values that CMPs store in the app's default shared preferences. */
class ConsentPreferences(application: Application) {

    /**
     * PreferenceManager is deprecated on the platform; the suppression covers only this call.
     */
    @Suppress("DEPRECATION")
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * gdprApplies is read through `all` with a safe cast, so a missing value or one stored as a
     * non-Int type becomes null instead of making getInt throw. The three strings default to null
     * when absent.
     */
    fun read(): ConsentDetails = ConsentDetails(
        gdprApplies = preferences.all[GDPR_APPLIES] as? Int,
        tcString = preferences.getString(TC_STRING, null),
        uspString = preferences.getString(USP_STRING, null),
        addtlConsent = preferences.getString(ADDTL_CONSENT, null)
    )

    companion object {
        const val GDPR_APPLIES = "IABTCF_gdprApplies"
        const val TC_STRING = "IABTCF_TCString"
        const val USP_STRING = "IABUSPrivacy_String"
        const val ADDTL_CONSENT = "IABTCF_AddtlConsent"
        // Used by ConsentSynchronizer to decide whether a changed key is a consent value; changes
        // to any other key are ignored.
        val keys = setOf(GDPR_APPLIES, TC_STRING, USP_STRING, ADDTL_CONSENT)
    }
}
