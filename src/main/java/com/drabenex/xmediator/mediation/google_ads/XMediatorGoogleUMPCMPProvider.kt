package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of the [CMPProvider] interface for managing consent using Google's UserMessagingPlatform (UMP).
 *
 * This class encapsulates the logic required to:
 * - Request consent information updates.
 * - Show consent and privacy options forms.
 * - Determine if ads can be requested based on user consent.
 * - Manage consent-related state (e.g., resetting consent).
 */
class XMediatorGoogleUMPCMPProvider : CMPProvider {

    override val CMPName: String
        get() = CMP_NAME

    /**
     * Reported as this adapter's CMP version; keep it in step with the UMP dependency version.
     */
    override val CMPVersion: String
        get() = "24.9.0.0"

    /**
     * Returns true if ads can be requested according to the stored consent information, false otherwise.
     */
    override fun canRequestAds(activityWeakReference: WeakReference<Activity>, application: Application): Boolean =
        UserMessagingPlatform.getConsentInformation(application).canRequestAds()

    /**
     * Loads and shows the consent form if UMP requires it.
     *
     * @return [Either.Success] when consent form is successfully displayed and dismiss.
     *         [Either.Error] with [CMPError.ShowPrivacyFormFailed] for activity not found or consent form load and show failure.
     */
    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        // The activity is only weakly held, so it may already be gone; in that case an error with
        // the local code 999 is returned and no form is shown.
        val activity = activityWeakReference.get() ?: return error(
            CMPError.ShowPrivacyFormFailed(
                ACTIVITY_NOT_FOUND_CODE,
                ACTIVITY_NOT_FOUND
            )
        )

        // UMP forms are shown from the main thread, so the callback-based call is switched to
        // Dispatchers.Main and suspended until the form reports back.
        return withContext(Dispatchers.Main) {
            wrapCallback(coroutineContext) { continuation ->
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    continuation.resume(handleFormResult(formError))
                }
            }
        }
    }

    /**
     * Returns true when UMP reports that the privacy options form is required.
     */
    override fun isPrivacyFormAvailable(context: Context): Boolean =
        UserMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Start the consent info update process to determine if the consent form is required.
     */
    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        val result = CompletableDeferred<Either<CMPError, Unit>>()
        // A collected activity completes the deferred immediately with an error instead of
        // throwing, so callers always get a completed result to await.
        val activity = activityWeakReference.get() ?: run {
            result.complete(
                error(
                    CMPError.ShowPrivacyFormFailed(
                        ACTIVITY_NOT_FOUND_CODE,
                        ACTIVITY_NOT_FOUND
                    )
                )
            )
            return result
        }

        val consentInformation = UserMessagingPlatform.getConsentInformation(application)

        // Debug settings are attached only when a debug geography is given; otherwise null is
        // passed and UMP uses the real location. When present, force testing is turned on so the
        // chosen geography applies.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(params.isChildDirected)
            .setConsentDebugSettings(
                params.cmpDebugSettings?.cmpDebugGeography?.let { geography ->
                    ConsentDebugSettings
                        .Builder(application)
                        .setDebugGeography(geography.toUmpGeography())
                        .setForceTesting(true)
                        .build()
                }
            ).build()

        // Exactly one of the two callbacks completes the deferred, so the caller awaiting it
        // resumes once with either success or RequirementsUpdateFailed.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { result.complete(success(Unit)) },
            { completeWithFormError(result, it) },
        )
        return result
    }

    /**
     * Resets the state of the ConsentInformation object.
     */
    override fun reset(context: Context) {
        // Clears the stored consent state, so the next update request and form flow start as if no
        // consent had been given.
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    /**
     * Show the privacy options form so user can update their settings.
     *
     * @param activityWeakReference reference to the activity used to show the form
     */
    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        val activity = activityWeakReference.get() ?: return error(
            CMPError.ShowPrivacyFormFailed(
                ACTIVITY_NOT_FOUND_CODE,
                ACTIVITY_NOT_FOUND
            )
        )

        // Same as consent gathering: the form is shown on the main thread and the call suspends
        // until UMP reports dismissal or an error.
        return withContext(Dispatchers.Main) {
            wrapCallback(coroutineContext) { continuation ->
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                    continuation.resume(handleFormResult(formError))
                }
            }
        }
    }

    /**
     * A null FormError means the form finished without error, which becomes success; any non-null
     * error becomes ShowPrivacyFormFailed carrying UMP's code and message.
     */
    private fun handleFormResult(formError: FormError?): Either<CMPError, Unit> =
        formError?.let {
            error(CMPError.ShowPrivacyFormFailed(it.errorCode, it.message))
        } ?: success(Unit)

    private fun completeWithFormError(
        result: CompletableDeferred<Either<CMPError, Unit>>,
        formError: FormError
    ) {
        result.complete(error(CMPError.RequirementsUpdateFailed(formError.errorCode, formError.message)))
    }

    // NotEEA is reported to UMP as DEBUG_GEOGRAPHY_OTHER.
    private fun CMPDebugGeography.toUmpGeography(): Int = when (this) {
        // Each core geography is mapped to a UMP debug constant; NotEEA and Other both become
        // DEBUG_GEOGRAPHY_OTHER, and any other value disables debug geography.
        CMPDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
        CMPDebugGeography.NotEEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
        CMPDebugGeography.RegulatedUSState -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE
        CMPDebugGeography.Other -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
        else -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
    }

    companion object {
        const val ACTIVITY_NOT_FOUND = "Activity not found."
        const val ACTIVITY_NOT_FOUND_CODE = 999
        const val CMP_NAME = "UMP"
    }
}
