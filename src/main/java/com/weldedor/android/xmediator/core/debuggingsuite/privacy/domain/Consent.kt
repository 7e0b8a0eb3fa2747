package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationRecord.CmpAutomationResult

data class Consent(
    val gdprApplies: Int?,
    val tcString: String?,
    val acString: String?,
    val usPrivacyString: String?,
    val consentInformation: ConsentInformation,
    val cmpAutomationResult: CmpAutomationResult?,
) {
    companion object{
        /**
         * Placeholder used when no consent data can be read; every field is null, including the
         * consent values inside ConsentInformation, so nothing here counts as granted or denied.
         */
        fun notAvailable() = Consent(
            gdprApplies = null,
            tcString = null,
            acString = null,
            usPrivacyString = null,
            consentInformation = ConsentInformation(),
            cmpAutomationResult = null,
        )
    }
}
