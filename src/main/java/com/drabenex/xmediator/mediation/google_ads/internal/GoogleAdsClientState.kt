/*
 * Holds per-instance settings for the Google ads adapter, parsed from an untyped parameter map by
 * the nested factory. The factory keeps the application context of whatever context it receives.
 * It reads each flag by turning the map value into a string and then into a Boolean, and falls
 * back to a fixed default when the key is missing.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context

class GoogleAdsClientState(
    val context: Context,
    val settings: GoogleAdManagerParams,
    val isTestMode: Boolean,
    val mediationName: String,
    val adInstancePartnerName: String?,
    val adUnitId: String?,
    val debugEnabled: Boolean,
    val blockDescendantsFocusability: Boolean,
    val admobBiddingCacheBan: Boolean,
    val admobBiddingCacheItt: Boolean,
    val admobBiddingCacheRew: Boolean,
    val admobBiddingEcpmLegacyDisabled: Boolean,
    val admobBiddingEcpmRecursive: Boolean,
    val admobBiddingEcpmRecursiveFallback: Boolean
) {
    object GoogleAdsClientStateFactory {
        fun create(context: Context, params: Map<String, Any?>): GoogleAdsClientState {
            // toBoolean is true only for the text true in any letter case. A missing key gives the
            // default shown here, and any other value, such as 1 or yes, gives false. For example,
            // the legacy-disabled flag is true when absent but false for the value yes. String
            // fields use a safe cast, so a non-String value becomes null, or XMediator for the
            // mediation name.
            return GoogleAdsClientState(
                context = context.applicationContext,
                settings = GoogleAdManagerParams.from(params),
                isTestMode = params["test"]?.toString()?.toBoolean() ?: false,
                mediationName = params["mediation_name"] as? String ?: "XMediator",
                adInstancePartnerName = params["ad_instance_partner_name"] as? String,
                adUnitId = params["adunit_id"] as? String,
                debugEnabled = params["verbose"]?.toString()?.toBoolean() ?: false,
                blockDescendantsFocusability = params["block_descendants_focusability"]?.toString()?.toBoolean() ?: false,
                admobBiddingCacheBan = params["adapter_admob_bidding_cache_ban"]?.toString()?.toBoolean() ?: false,
                admobBiddingCacheItt = params["adapter_admob_bidding_cache_itt"]?.toString()?.toBoolean() ?: false,
                admobBiddingCacheRew = params["adapter_admob_bidding_cache_rew"]?.toString()?.toBoolean() ?: false,
                admobBiddingEcpmLegacyDisabled = params["adapter_admob_bidding_ecpm_legacy_disabled"]?.toString()?.toBoolean() ?: true,
                admobBiddingEcpmRecursive = params["adapter_admob_bidding_ecpm_recursive"]?.toString()?.toBoolean() ?: false,
                admobBiddingEcpmRecursiveFallback = params["adapter_admob_bidding_ecpm_recursive_fallback"]?.toString()?.toBoolean() ?: false
            )
        }
    }
}
