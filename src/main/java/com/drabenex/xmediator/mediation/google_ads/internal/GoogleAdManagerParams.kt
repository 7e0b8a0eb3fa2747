/*
 * Reads the settings needed when the Google Mobile Ads SDK starts from the network params, using
 * ConsentInfo's own keys.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

/** Network-level settings used when the Google Mobile Ads SDK is initialized. */
data class GoogleAdManagerParams(
    val consentInfo: ConsentInfo,
    val adapterInitializationEnabled: Boolean,
) {
    companion object {
        /** Mediation adapters are initialized unless the flag is explicitly "false". */
        fun from(params: Map<String, Any?>) = GoogleAdManagerParams(
            consentInfo = ConsentInfo.from(params),
            adapterInitializationEnabled = params["adapter_admob_adapters_initialization"]?.toString()?.toBoolean() ?: true,
        )
    }
}
