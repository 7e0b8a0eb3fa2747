/*
 * Reads the two consent flags from a param map. Each flag is null when its key is absent.
 */
package com.drabenex.xmediator.mediation.mintegral

/** The consent values the SDK adds to the network's params; null when the app set none. */
internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {
    companion object {
        /**
         * Example: "TRUE" gives true, "yes" gives false, and a missing key gives null.
         */
        fun createFrom(params: Map<String, Any?>): Consent = Consent(
            doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean(),
            isChildDirected = params["com_weldedor_xmediator_is_child_directed"]?.toString()?.toBoolean(),
        )
    }
}
