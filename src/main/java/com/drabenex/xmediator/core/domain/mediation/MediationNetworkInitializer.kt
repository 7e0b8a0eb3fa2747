/*
 * Prepares and runs network initialization. enrich merges the SDK's consent flags, and optionally
 * the user's custom properties, into a network's params. initialize uses the enriched params to
 * ask the network whether it is already running, and starts it only if not, on the main
 * dispatcher, logging the elapsed time. MediationNetworkWrapper also calls enrich before creating
 * each ad adapter, so initialization and loads see the same keys.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.consent.ConsentRepository3
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.withContext

/** Starts networks, and adds the consent and user settings the SDK holds to every adapter's params. */
class MediationNetworkInitializer(
    private val dispatchers: CoroutineDispatchers,
    @Suppress("UNUSED_PARAMETER") statsRepository: StatsRepository,
    private val consentRepository: ConsentRepository3,
    private val timeProvider: TimeProvider,
    private val userPropertiesService: UserPropertiesService,
) {
    /** Consent values the app did not set are left out, so adapters keep their own defaults. */
    fun enrich(params: Map<String, Any?>): Map<String, Any> {
        val consent = consentRepository.getConsent().information
        val enriched = mutableMapOf<String, Any?>()
        // The params are copied first, so the SDK keys set below overwrite any backend param with
        // the same name.
        enriched.putAll(params)
        enriched[HAS_USER_CONSENT] = consent.hasUserConsent
        enriched[DO_NOT_SELL] = consent.doNotSell
        enriched[IS_CHILD_DIRECTED] = consent.isChildDirected
        // Custom property values are converted with toString, so adapters always receive strings
        // under this key.
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            enriched[USER_CUSTOM_PROPERTIES] = userPropertiesService.userProperties.customProperties.all
                .mapValues { it.value.toString() }
        }
        @Suppress("UNCHECKED_CAST")
        return enriched.filterValues { it != null } as Map<String, Any>
    }

    /** Networks already started (by the app or an earlier init) are not started again. */
    suspend fun initialize(
        network: InitializableNetwork,
        name: String,
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        val start = timeProvider.now()
        val enriched = enrich(params)
        // Both the already-initialized check and the start run on the main dispatcher.
        val result = withContext(dispatchers.main) {
            val initialized = network.isInitialized(enriched, applicationContext)
            // An Error from isInitialized counts as not initialized, so the network is started
            // anyway.
            if (initialized is Either.Success && initialized.value) {
                Either.Success(Unit)
            } else {
                network.initialize(enriched, applicationContext, activity)
            }
        }
        // The reported duration covers enrichment and the main-thread work, measured with the
        // injected clock.
        XMediatorLogger.debug { "Network $name initialized in ${timeProvider.now() - start} ms: $result" }
        return result
    }

    private companion object {
        const val HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
        const val DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
        const val IS_CHILD_DIRECTED = "com_weldedor_xmediator_is_child_directed"
        const val USER_CUSTOM_PROPERTIES = "user_custom_properties"
    }
}
