/*
 * Combined consent snapshot, together with the raw IAB values it carries.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationRecord

/**
 * The consent the app set, enriched with the IAB values a CMP stored, the CMP automation outcome and
 * the economic area the init configuration named.
 */
data class Consent2(
    val information: ConsentInformation,
    val details: ConsentDetails,
    val cmpAutomation: CmpAutomationRecord?,
    val economicArea: String?,
)

/**
 * Every field is nullable, so an absent IAB value stays null instead of taking a default.
 */
data class ConsentDetails(
    val gdprApplies: Int?,
    val tcString: String?,
    val uspString: String?,
    val addtlConsent: String?
)
