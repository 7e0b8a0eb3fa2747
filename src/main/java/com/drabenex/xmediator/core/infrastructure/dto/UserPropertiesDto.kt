/*
 * Flattens the public UserProperties into the JSON shape the backend reads. fromDomain reads three
 * fields from the purchase summary, which all become null when there is no summary. It passes on
 * the custom properties map that its all property returns.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.google.gson.annotations.SerializedName

/** User properties as sent to the backend; installDate is in seconds and a blank user id goes as null. */
internal class UserPropertiesDto(
    @SerializedName("user_id") private val userId: String?,
    @SerializedName("install_date") private val installDate: Long?,
    @SerializedName("purchases") private val purchases: Int?,
    @SerializedName("total_amount_spent") private val totalAmountSpent: Float?,
    @SerializedName("currency_code") private val currencyCode: String?,
    @SerializedName("custom_properties") private val customProperties: Map<String, Any>,
) {
    companion object {
        /**
         * installDate's time is in milliseconds, and integer division by 1000 drops the fraction,
         * so 1500 ms becomes 1. A user id made only of spaces counts as blank and is sent as null.
         */
        fun fromDomain(userProperties: UserProperties) = UserPropertiesDto(
            userId = userProperties.userId?.takeIf(String::isNotBlank),
            installDate = userProperties.installDate?.let { it.time / 1000L },
            purchases = userProperties.purchaseSummary?.numberOfPurchases,
            totalAmountSpent = userProperties.purchaseSummary?.totalAmountSpent,
            currencyCode = userProperties.purchaseSummary?.currencyCode,
            customProperties = userProperties.customProperties.all,
        )
    }
}

/**
 * A second name for UserPropertiesDto, not a separate type.
 */
internal typealias UserPropertiesDto2 = UserPropertiesDto
