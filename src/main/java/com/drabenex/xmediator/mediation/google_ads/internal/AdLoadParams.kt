/*
 * Parses the raw instance map into the settings a Google ad load needs, with the consent values
 * grouped in ConsentInfo. Only the ad unit id is required; every other field falls back to null,
 * false or a fixed default. GoogleAdManagerParams also calls ConsentInfo.from, so network start-up
 * and each ad load read consent from the same keys.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Consent values sent with each Google ad request. */
data class ConsentInfo(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
    val isUnderAgeOfConsent: Boolean,
) {
    companion object {
        /**
         * The consent flags are tri-state: an absent key gives null, so there is no value to send,
         * while a present one parses to true or false. isUnderAgeOfConsent alone defaults to
         * false. economicArea is kept only if it is already a String.
         */
        fun from(params: Map<String, Any?>) = ConsentInfo(
            hasUserConsent = params["com_drabenex_xmediator_has_user_consent"]?.toString()?.toBoolean(),
            doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toString()?.toBoolean(),
            isChildDirected = params["com_weldedor_xmediator_is_child_directed"]?.toString()?.toBoolean(),
            economicArea = params["economic_area"] as? String,
            isUnderAgeOfConsent = params["is_under_age_of_consent"]?.toString()?.toBoolean() ?: false,
        )
    }
}

/** Settings of one Google ad load, read from the waterfall instance params or built by the bidder. */
data class AdLoadParams(
    val placementRequestId: String?,
    val isTestMode: Boolean,
    val networkName: String?,
    val instanceId: String?,
    val adUnitId: String?,
    val customTargeting: Map<String, Any>?,
    val adString: String?,
    val adStringPayload: String?,
    val extraParams: Map<String, Any>?,
    val consent: ConsentInfo,
    val requestAgent: String,
    val debugEnabled: Boolean = false,
    val adInfo: String?,
    val isPriceExpected: Boolean,
    val useActivity: Boolean,
    val blockDescendantFocus: Boolean,
    val allowNonStringTargeting: Boolean,
    val impressionOnPaidEvent: Boolean,
    val estimateEcpm: Boolean = false,
    val skipNetworkImpression: Boolean = false,
) {
    companion object {
        /** Flags go through toString().toBoolean(), so Boolean true and any-case "true" both count. */
        @Suppress("UNCHECKED_CAST")
        fun from(params: Map<String, Any>): Either<AdapterLoadError, AdLoadParams> {
            // A missing or non-String "adunit_id" returns InvalidConfiguration at once; nothing
            // else is read until this check passes.
            val adUnitId = params["adunit_id"] as? String ?: return AdapterLoadError.InvalidConfiguration.error()
            // An absent key or any text other than "true" in any case gives false, e.g. "yes" or 1
            // both become false.
            fun flag(key: String) = params[key]?.toString()?.toBoolean() ?: false
            // The map casts are unchecked, so only the outer Map type is tested at runtime. adInfo
            // goes through toString(), while the other text fields must already be Strings. The
            // request agent falls back to "XMediator". debugEnabled, estimateEcpm and
            // skipNetworkImpression are not read here and keep their false defaults.
            return AdLoadParams(
                placementRequestId = params["placement_req_id"] as? String,
                isTestMode = flag("test"),
                networkName = params["network_name"] as? String,
                instanceId = params["instance_id"] as? String,
                adUnitId = adUnitId,
                customTargeting = params["custom_targeting"] as? Map<String, Any>,
                adString = params["ad_string"] as? String,
                adStringPayload = params["ad_string_payload"] as? String,
                extraParams = params["extra_params"] as? Map<String, Any>,
                consent = ConsentInfo.from(params),
                requestAgent = params["mediation_name"] as? String ?: "XMediator",
                adInfo = params["ad_info"]?.toString(),
                isPriceExpected = flag("adapter_admob_ecpm_estimation"),
                useActivity = flag("adapter_admob_use_activity"),
                blockDescendantFocus = flag("block_descendants_focusability"),
                allowNonStringTargeting = flag("adapter_admob_allow_non_string_targeting"),
                impressionOnPaidEvent = flag("adapter_admob_impression_on_paid_event"),
            ).success()
        }
    }
}
