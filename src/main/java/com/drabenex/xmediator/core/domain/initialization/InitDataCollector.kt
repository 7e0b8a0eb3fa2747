/*
 * Assembles the InitData snapshot used during SDK initialization from the injected providers:
 * session id, user properties, device, app status, consent, a global stats report, behavioral
 * stats and A/B test data, plus the sandbox and debuggable flags fixed at construction.
 * buildInitData reads each source once per call, in a fixed order, and keeps nothing between
 * calls. Right after reading consent it logs each consent field that is present, then gathers the
 * stats. The companion helpers log at info level only that a field exists and at debug level its
 * full contents, and log nothing for null fields.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.consent.Consent2
import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.domain.segmentation.stats.BehavioralStatsService
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusStats
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class InitDataCollector(
    private val isSandbox: Boolean,
    private val isDebuggable: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val appStatusProvider: AppStatusProvider,
    private val consentRepository: ConsentRepository3,
    private val userPropertiesService: UserPropertiesService,
    private val sessionManager: SessionIdProvider,
    private val globalStatsReporter: SessionTracker,
    private val behavioralStatsService: BehavioralStatsService,
    private val abTestService: ABTestService
) {
    /**
     * Every call queries all collaborators afresh, so two calls can return different snapshots if
     * session, device or consent state changed in between.
     */
    suspend fun buildInitData(): InitData {
        val sessionId = sessionManager.session.id
        val userProperties = userPropertiesService.userProperties
        val device = deviceProvider.getDevice()
        val appStatus: AppStatusStats = appStatusProvider.get()
        val consent = consentRepository.getConsent()
        // These four calls only log and leave consent untouched; the same Consent2 instance is
        // then stored unchanged in the result.
        logGdprApplies(consent)
        logTcString(consent)
        logUspString(consent)
        logAddtlConsent(consent)

        // The report is always built with the SDK_EVENT reason, tagging these stats as part of an
        // SDK event.
        val stats = globalStatsReporter.buildReport(GlobalStatsReport.EventReason.SDK_EVENT)
        val behavioral = behavioralStatsService.getStats()
        // The getDebugging result fills the abTests field of InitData.
        val creatives = abTestService.getDebugging()
        return InitData(
            sessionId = sessionId,
            isSandbox = isSandbox,
            isDebuggable = isDebuggable,
            userProperties = userProperties,
            appDetails = appDetails,
            device = device,
            appStatus = appStatus,
            consent = consent,
            stats = stats,
            behavioral = behavioral,
            abTests = creatives
        )
    }

    /**
     * Private companion, so these helpers, including the ones marked internal, are reachable only
     * from InitDataCollector.
     */
    private companion object {
        internal fun logGdprApplies(consent: Consent2) {
            // The let block runs only when the field is non-null, so a missing value produces
            // neither the info nor the debug line.
            consent.details.gdprApplies?.let { gdprApplies ->
                XMediatorLogger.info(InitializationLogTags.tag) { gdprAppliesPresentMessage() }
                XMediatorLogger.debug(InitializationLogTags.tag) { gdprAppliesMessage(gdprApplies) }
            }
        }

        internal fun logTcString(consent: Consent2) {
            consent.details.tcString?.let { tcString ->
                XMediatorLogger.info(InitializationLogTags.tag) { tcStringPresentMessage() }
                XMediatorLogger.debug(InitializationLogTags.tag) { tcStringMessage(tcString) }
            }
        }

        internal fun logUspString(consent: Consent2) {
            consent.details.uspString?.let { uspString ->
                XMediatorLogger.info(InitializationLogTags.tag) { uspStringPresentMessage() }
                XMediatorLogger.debug(InitializationLogTags.tag) { uspStringMessage(uspString) }
            }
        }

        internal fun logAddtlConsent(consent: Consent2) {
            consent.details.addtlConsent?.let { addtlConsent ->
                XMediatorLogger.info(InitializationLogTags.tag) { addtlConsentPresentMessage() }
                XMediatorLogger.debug(InitializationLogTags.tag) { addtlConsentMessage(addtlConsent) }
            }
        }

        /**
         * Each message names the standard IAB storage key matching the consent field it reports,
         * so logs can be matched against values the app or CMP stored.
         */
        fun gdprAppliesPresentMessage(): String = "IABTCF_gdprApplies is present"

        /**
         * For example, a gdprApplies of 1 yields "IABTCF_gdprApplies contents: 1".
         */
        fun gdprAppliesMessage(gdprApplies: Int): String = "IABTCF_gdprApplies contents: $gdprApplies"

        fun tcStringPresentMessage(): String = "IABTCF_TCString is present"

        fun tcStringMessage(tcString: String): String = "IABTCF_TCString contents: $tcString"

        fun uspStringPresentMessage(): String = "IABUSPrivacy_String is present"

        fun uspStringMessage(uspString: String): String = "IABUSPrivacy_String contents: $uspString"

        fun addtlConsentPresentMessage(): String = "IABTCF_AddtlConsent is present"

        fun addtlConsentMessage(addtlConsent: String): String = "IABTCF_AddtlConsent contents: $addtlConsent"
    }
}
