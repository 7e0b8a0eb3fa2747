/*
 * Parses three consent flags from the params map. A present value is turned into text and passed
 * to toBoolean, so only "true" in any letter case gives true. Any other present value gives false,
 * and a missing key gives null.
 */
package com.drabenex.xmediator.mediation.moloco.entities

/** The consent values the SDK adds to the network's params; null when the app set none. */
data class Consent(
    val hasUserConsent: Boolean?,
    val isChildDirected: Boolean?,
    val doNotSell: Boolean?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Consent = Consent(
            hasUserConsent = params["com_drabenex_xmediator_has_user_consent"]?.toString()?.toBoolean(),
            isChildDirected = params["com_weldedor_xmediator_is_child_directed"]?.toString()?.toBoolean(),
            doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean(),
        )
    }
}
