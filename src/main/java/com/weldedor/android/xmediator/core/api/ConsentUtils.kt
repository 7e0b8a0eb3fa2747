/*
 * Answers whether a vendor has Additional Consent, by handing the vendor id to ConsentResolver
 * over preferences built from the container's application.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.consent.ConsentPreferences
import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.di.DependencyContainer

/** Reads Google Additional Consent ("version~id.id...") stored by the CMP under IABTCF_AddtlConsent. */
object ConsentUtils {
    /** Null when there is no application or no additional consent string. */
    @JvmStatic
    fun hasAcConsent(vendorId: Int): Boolean? {
        // Returns null before any preferences are read when the container holds no application.
        val application = DependencyContainer.application ?: return null
        // A new ConsentPreferences and ConsentResolver are built on every call; nothing is cached
        // here.
        return ConsentResolver(ConsentPreferences(application)).getAcVendorConsent(vendorId)
    }
}
