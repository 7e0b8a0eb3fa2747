/*
 * Result of a consent check over networks: either NotAvailable, which carries nothing, or Success,
 * which splits the networks into granted and denied lists for tcf and acn, plus an unknown list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

/** A network with the consent vendor id it was checked against; null when it has none. */
data class NetworkConsent(
    val id: String,
    val vendorId: Int?,
    val name: String,
)

sealed class NetworksConsent {
    object NotAvailable : NetworksConsent()

    data class Success(
        val tcfConsentGranted: List<NetworkConsent>,
        val acnConsentGranted: List<NetworkConsent>,
        val tcfConsentDenied: List<NetworkConsent>,
        val acnConsentDenied: List<NetworkConsent>,
        val unknown: List<NetworkConsent>,
    ) : NetworksConsent()
}
