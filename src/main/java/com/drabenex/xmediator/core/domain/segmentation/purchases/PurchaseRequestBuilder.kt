/*
 * Gathers the context sent with a purchase notification into a PurchaseSnapshot. Injected services
 * supply the app details, device, user properties, consent and a global stats report. Static
 * InitRepository state supplies the sandbox and debug flags, the value used as sessionId, and the
 * pending segments.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseSnapshot
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository

internal class PurchaseRequestBuilder(
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userPropertiesService: UserPropertiesService,
    private val globalStatsReporter: SessionTracker,
    private val consentRepository: ConsentRepository3,
) {
    /**
     * Every field is read when build is called, not when the purchase was recorded, so a purchase
     * resent by notifyUnconverted carries the current consent, user properties and InitRepository
     * settings; the stats report is built with reason SDK_EVENT.
     */
    suspend fun build(purchase: PurchaseRecord) = PurchaseSnapshot(
        purchase = purchase,
        sessionId = InitRepository.getAppId(),
        isSandbox = InitRepository.initSettings.test,
        isDebug = InitRepository.initSettings.verbose,
        appDetails = appDetails,
        device = deviceProvider.getDevice(),
        userProperties = userPropertiesService.userProperties,
        consent = consentRepository.getConsent(),
        globalStatsReport = globalStatsReporter.buildReport(reason = GlobalStatsReport.EventReason.SDK_EVENT),
        segments = InitRepository.pendingTracks
    )
}
