/*
 * Drives a consent-management provider through one automation run: it waits for a
 * consent-information update, asks the provider to gather consent, and saves the outcome to the
 * consent repository. Each completed run saves exactly one record, tagged AwaitFailed,
 * GatherFailed or AwaitSucceeded, with the provider's name, version and current canRequestAds
 * answer. requestConsentInfoUpdate only builds parameters and forwards the update request; its
 * result reaches updateConsentIfRequired through the deferred the caller passes in.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.consent.infrastructure.MessageFormatter
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CmpAutomationRecord.CmpAutomationResult
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

internal class CmpConsentGatherer(
    private val consentRepository: ConsentRepository,
    private val cmpProviderFactory: CmpProviderFactory = CmpProviderFactory
) {

    /**
     * The activity is held only through a weak reference and is passed to the provider as is, so
     * the provider may find it cleared.
     */
    data class CMPProviderContext(
        val activityWeakReference: WeakReference<Activity>,
        val application: Application,
        val cmpProvider: CMPProvider,
        val consentInformation: ConsentInformation,
    )

    suspend fun updateConsentIfRequired(
        context: CMPProviderContext,
        consentInfoUpdate: CompletableDeferred<Either<CMPError, Unit>>,
    ) {
        /**
         * Suspends until the caller completes the deferred; if it is never completed, no record is
         * saved for this run.
         */
        val result = consentInfoUpdate.await()
        if (result is Either.Error) {
            val reason = result.error.reason
            XMediatorLogger.error(
                CmpLogTags.tag
            ) { errorMessage(reason) }
            // A failed update skips gathering entirely, so the provider is not asked to gather
            // consent in that case.
            saveConsentResult(context, CmpAutomationResult.AwaitFailed)
        } else {
            gatherConsentIfRequired(context)
        }
    }

    private suspend fun gatherConsentIfRequired(
        context: CMPProviderContext,
    ) {
        val gatherResult = gatherConsent(context)
        if (gatherResult is Either.Error) {
            val reason = gatherResult.error.reason
            XMediatorLogger.error(
                CmpLogTags.tag
            ) { errorMessage(reason) }
            saveConsentResult(context, CmpAutomationResult.GatherFailed)
        } else {
            // Any non-error gather result is recorded as AwaitSucceeded; there is no separate
            // gather-succeeded value.
            saveConsentResult(context, CmpAutomationResult.AwaitSucceeded)
        }
    }

    private suspend fun saveConsentResult(
        context: CMPProviderContext,
        result: CmpAutomationResult,
    ) {
        logAutomationResult(result)
        // canRequestAds is queried when the record is built, so it reflects the provider's state
        // after the update failure or the gathering step.
        consentRepository.save(
            CmpAutomationRecord(
                result = result,
                cmpName = context.cmpProvider.CMPName,
                cmpVersion = context.cmpProvider.CMPVersion,
                canRequestAds = context.cmpProvider.canRequestAds(context.activityWeakReference, context.application)
            )
        )
    }

    private suspend fun gatherConsent(context: CMPProviderContext) =
        run {
            XMediatorLogger.info(CmpLogTags.tag) { "Gather consent if required called..." }
            context.cmpProvider.gatherConsentIfRequired(context.activityWeakReference, context.application)
        }

    fun requestConsentInfoUpdate(context: CMPProviderContext) =
        run {
            XMediatorLogger.info(CmpLogTags.tag) { "Consent requirements update requested..." }
            // A null isChildDirected is sent as false; debug settings pass through unchanged.
            val cmpParams = CMPParams(
                isChildDirected = context.consentInformation.isChildDirected ?: false,
                cmpDebugSettings = context.consentInformation.cmpDebugSettings
            )
            context.cmpProvider.requestConsentInfoUpdate(
                context.activityWeakReference,
                context.application,
                cmpParams
            )
        }

    private fun logAutomationResult(result: CmpAutomationResult) {
        XMediatorLogger.info(CmpLogTags.tag) { "CMP Automation complete! Result: ${result.value}" }
    }

    companion object {
        /**
         * Builds the logged text from the fixed "Error: " prefix and the provider's error reason.
         */
        private fun errorMessage(args: String) = MessageFormatter.format("Error: ", args)
    }
}
