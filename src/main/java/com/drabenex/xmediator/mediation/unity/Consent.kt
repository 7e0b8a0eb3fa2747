/*
 * Parses Unity's consent flags the same way for each key: present values go through toString and
 * toBoolean, and missing ones stay null. createFrom also records ac_vendor_id in a companion field
 * shared by every caller.
 */
package com.drabenex.xmediator.mediation.unity

/** The consent values the SDK adds to the network's params; null when the app set none. */
internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
) {
    companion object {
        /** Unity's vendor id in Google's Additional Consent list, from the "ac_vendor_id" param last seen. */
        var acVendorId: String? = null
            private set

        fun createFrom(params: Map<String, Any?>): Consent {
            // Only a present value overwrites the field; a call without the key keeps the earlier
            // value.
            params["ac_vendor_id"]?.toString()?.let { acVendorId = it }
            return Consent(
                hasUserConsent = params["com_drabenex_xmediator_has_user_consent"]?.toString()?.toBoolean(),
                doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean(),
                isChildDirected = params["com_weldedor_xmediator_is_child_directed"]?.toString()?.toBoolean(),
            )
        }
    }
}
