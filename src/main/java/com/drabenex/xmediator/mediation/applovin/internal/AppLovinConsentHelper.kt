/*
 * Forwards AppLovin user consent for the vendor id in the params map, as answered by the core
 * consent utility, and logs what was applied.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context

import com.applovin.sdk.AppLovinPrivacySettings
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.ConsentUtils

internal object AppLovinConsentHelper {

    internal fun applyConsent(params: Map<String, Any?>, context: Context, category: Category) {
        val builder = StringBuilder("Setting setHasUserConsent of vendorId:")
        (params["ac_vendor_id"] as? String)?.toIntOrNull()?.let {
            builder.append(" $it")
            val hasAcConsentValue = ConsentUtils.hasAcConsent(it)
            // A null answer leaves AppLovin's consent setting unchanged.
            hasAcConsentValue?.let {
                builder.append(" with value: $it")
                AppLovinPrivacySettings.setHasUserConsent(it, context)
            }
        }
        XMediatorLogger.debug(category) { builder.toString() }
    }

}
