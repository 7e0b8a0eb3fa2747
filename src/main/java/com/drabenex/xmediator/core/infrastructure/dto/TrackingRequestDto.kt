/*
 * Assembles the JSON body that reports one purchase for tracking. fromPurchaseRequest reads a
 * PurchaseSnapshot and converts each part through its own mapper: purchase, app, SDK, device,
 * consent, user properties, lifetime stats and segments. Only device, lts and ab_tests may be
 * null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseSnapshot
import com.google.gson.annotations.SerializedName

internal class TrackingRequestDto(
    @SerializedName("purchase") private val purchase: PurchaseDto2,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkInfoDto,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDto?,
    @SerializedName("consent") private val consent: ConsentDto,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
    @SerializedName("lts") private val lts: SessionStatsDto?,
    @SerializedName("ab_tests") private val abTests: List<AbTestDto>?,
) {

    companion object Factory {
        fun fromPurchaseRequest(purchaseRequest: PurchaseSnapshot): TrackingRequestDto {
            // Arguments are positional, so they must follow the constructor's parameter order.
            // Both timestamps are divided by 1000 with integer division, which truncates: 12345 ms
            // becomes 12. An install date is converted only when present. A blank userId such as "
            // " is sent as null. isSandbox fills test and isDebug fills verbose. Segments are
            // mapped to ab_tests, and null segments stay null.
            return TrackingRequestDto(
                PurchaseDto2(
                    purchaseRequest.purchase.purchaseId,
                    purchaseRequest.purchase.sessionId,
                    // milliseconds to seconds
                    purchaseRequest.purchase.date / 1000,
                    purchaseRequest.purchase.amount,
                    purchaseRequest.purchase.currency,
                    purchaseRequest.purchase.sku,
                    purchaseRequest.purchase.name,
                ),
                purchaseRequest.sessionId,
                purchaseRequest.appDetails.toAppDto(),
                purchaseRequest.appDetails.toSdkInfo(),
                purchaseRequest.isSandbox,
                purchaseRequest.isDebug,
                DeviceDto.fromDomain(purchaseRequest.device),
                ConsentDto.fromDomain(purchaseRequest.consent),
                UserPropertiesDto(
                    purchaseRequest.userProperties.userId?.takeIf { it.isNotBlank() },
                    purchaseRequest.userProperties.installDate?.time?.let { it / 1000 },
                    purchaseRequest.userProperties.purchaseSummary?.numberOfPurchases,
                    purchaseRequest.userProperties.purchaseSummary?.totalAmountSpent,
                    purchaseRequest.userProperties.purchaseSummary?.currencyCode,
                    purchaseRequest.userProperties.customProperties.all,
                ),
                purchaseRequest.globalStatsReport.lifetimeStatsReport.toSnapshotDto(),
                purchaseRequest.segments?.map { it.toDto() },
            )
        }
    }
}
