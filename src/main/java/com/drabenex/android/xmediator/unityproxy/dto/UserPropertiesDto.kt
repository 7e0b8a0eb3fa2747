/*
 * Converts user properties from the bridge into the core's UserProperties. It turns epoch
 * milliseconds into a Date and builds the purchase summary only when every part of it is present.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.UserProperties
import java.util.Date

/** User properties as Unity sends them; the install date is in epoch milliseconds. */
class UserPropertiesDto(
    val userId: String?,
    val installDateMillis: Long?,
    val numberOfPurchases: Int?,
    val totalAmountSpent: Float?,
    val currencyCode: String?,
    val customProperties: CustomPropertiesDto?,
) {
    /** The purchase summary is set only when all three of its parts are given. */
    internal fun toUserProperties() = UserProperties(
        userId = userId,
        installDate = installDateMillis?.let(::Date),
        purchaseSummary = if (numberOfPurchases != null && totalAmountSpent != null && currencyCode != null) {
            // For example, 3 purchases, 9.99 and "USD" give a summary. If the currency code is
            // null, no summary is built, even though the other two values are known.
            UserProperties.PurchaseSummary(numberOfPurchases, totalAmountSpent, currencyCode)
        } else {
            // A partial summary is dropped rather than filled with defaults.
            null
        },
        customProperties = customProperties?.toCustomProperties() ?: UserProperties().customProperties
    )
}
