/*
 * Prefers a non-blank SIM country. A missing telephony service or a blank ISO code falls back to
 * the default locale.
 */
package com.drabenex.xmediator.core.utils.logging.service

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/** Upper-case ISO code of the SIM's country, or of the default locale when there is no SIM. */
internal fun getDeviceCountry(context: Context): String {
    val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    val country = telephony?.simCountryIso?.takeIf { it.isNotBlank() } ?: Locale.getDefault().country
    // Locale.ENGLISH keeps the case mapping independent of the device language: "us" becomes "US".
    return country.uppercase(Locale.ENGLISH)
}
