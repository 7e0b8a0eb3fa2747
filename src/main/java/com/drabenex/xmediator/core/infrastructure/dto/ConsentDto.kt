/*
 * Flattens the domain Consent2 into the consent object sent with requests. The three app-set flags
 * come from its information, the IAB fields from its details, and the CMP automation outcome is
 * nested only when present.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.Consent2
import com.google.gson.annotations.SerializedName

/** Consent as set by the app, with the IAB strings a CMP stored and the CMP automation outcome. */
internal class ConsentDto(
    @SerializedName("has_user_consent") private val hasUserConsent: Boolean?,
    @SerializedName("do_not_sell") private val doNotSell: Boolean?,
    @SerializedName("is_child_directed") private val isChildDirected: Boolean?,
    @SerializedName("gdpr_applies") private val gdprApplies: Int?,
    @SerializedName("tc_string") private val tcString: String?,
    @SerializedName("usp_string") private val uspString: String?,
    @SerializedName("addtl_consent") private val addtlConsent: String?,
    @SerializedName("cmp_automation") private val cmpAutomation: CmpAutomationDto?,
) {
    /**
     * All four fields of the CMP outcome are required, so the nested object is either complete or
     * absent as a whole.
     */
    class CmpAutomationDto(
        @SerializedName("result") private val result: String,
        @SerializedName("cmp_name") private val cmpName: String,
        @SerializedName("cmp_version") private val cmpVersion: String,
        @SerializedName("can_request_ads") private val canRequestAds: Boolean,
    )

    companion object {
        fun fromDomain(consent: Consent2) = ConsentDto(
            hasUserConsent = consent.information.hasUserConsent,
            doNotSell = consent.information.doNotSell,
            isChildDirected = consent.information.isChildDirected,
            gdprApplies = consent.details.gdprApplies,
            tcString = consent.details.tcString,
            uspString = consent.details.uspString,
            addtlConsent = consent.details.addtlConsent,
            cmpAutomation = consent.cmpAutomation?.let {
                // The result goes out as its value property, and the other three fields are copied
                // unchanged. A Consent2 without a CMP outcome leaves cmpAutomation null.
                CmpAutomationDto(it.result.value, it.cmpName, it.cmpVersion, it.canRequestAds)
            },
        )
    }
}
