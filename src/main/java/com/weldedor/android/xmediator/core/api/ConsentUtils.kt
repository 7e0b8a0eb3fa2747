package com.weldedor.android.xmediator.core.api

import android.preference.PreferenceManager
import com.drabenex.xmediator.core.di.DependencyContainer

/** Reads Google Additional Consent ("version~id.id...") stored by the CMP under IABTCF_AddtlConsent. */
object ConsentUtils {
    /** Null when there is no application or no additional consent string. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun hasAcConsent(vendorId: Int): Boolean? {
        val application = DependencyContainer.application ?: return null
        val acString = PreferenceManager.getDefaultSharedPreferences(application)
            .getString("IABTCF_AddtlConsent", null) ?: return null
        return acString.substringAfter('~', "").substringBefore('~').split('.').any { it.toIntOrNull() == vendorId }
    }
}
