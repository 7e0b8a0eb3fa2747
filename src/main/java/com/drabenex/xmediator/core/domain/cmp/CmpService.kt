/*
 * Drives consent gathering: it finds a provider once, then has the gatherer request a consent info
 * update and, with that result, update the consent.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.ConsentRepository
import java.lang.ref.WeakReference

/** Runs the CMP automation with the provider found at run time; without one, nothing is gathered. */
class CmpService(consentRepository: ConsentRepository) {
    private val gatherer = CmpConsentGatherer(consentRepository)
    val cmpProvider: CMPProvider? by lazy { CmpProviderFactory.createCmpProvider() }

    suspend fun gatherConsent(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        consentInformation: ConsentInformation?
    ) {
        // Without a provider the call returns at once and stores nothing.
        val provider = cmpProvider ?: return
        // A null consentInformation is replaced by a default ConsentInformation.
        val context = CmpConsentGatherer.CMPProviderContext(
            activityWeakReference,
            application,
            provider,
            consentInformation ?: ConsentInformation()
        )
        // The update request runs first, and its result is passed to updateConsentIfRequired.
        gatherer.updateConsentIfRequired(context, gatherer.requestConsentInfoUpdate(context))
    }
}
