/*
 * Fetches the remote settings once per instance and passes them to the rest of the SDK. initialize
 * builds a request, gets Settings through the repository's retrying fetch and stores them. It then
 * hands their toggles to XMediatorToggles and starts the logger. When the app toggle allows, it
 * also applies placements and saves the segmentation config. The fetched flag makes later calls
 * return early, and it is registered with CompositeInterceptor after each attempt, whether it
 * succeeded or failed. Errors never escape initialize: they are logged and leave fetched false.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.drabenex.android.xmediator.device_properties.device.software.ErrorMessages
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.PlacementFilter
import com.drabenex.xmediator.core.domain.initialization.utils.InitializationLogTags
import com.drabenex.xmediator.core.infrastructure.api.interceptors.FetchedStateInterceptor
import com.drabenex.xmediator.core.infrastructure.api.interceptors.CompositeInterceptor
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SettingsInitializer(
    private val settingsRequestFactory: SettingsRequestFactory,
    private val settingsRepository: SettingsRepository,
    private val settingsStore: SettingsStore,
    private val placementValidator: PlacementFilter,
) : Initializer {

    /**
     * Set to true only after fetchWithRetry returns. Any exception later in the try block puts it
     * back to false, even though settingsStore already holds the new settings.
     */
    private var fetched: Boolean = false

    override val isFetched: Boolean
        get() = fetched

    override suspend fun initialize() {
        // A second call after a success returns here and skips both the fetch and the interceptor
        // registration at the end.
        if (fetched) {
            XMediatorLogger.info(InitializationLogTags.tag) { alreadyFetchedMessage() }
            return
        }

        try {
            val settingsRequest = settingsRequestFactory.create()
            val settings = settingsRepository.fetchWithRetry(settingsRequest)
            fetched = true
            settingsStore.settings = settings
            XMediatorLogger.info(InitializationLogTags.tag) { fetchedMessage() }
            XMediatorLogger.debug(InitializationLogTags.tag) { settingsMessage(settings) }
            XMediatorToggles.setInternalToggles(settings.toggles)

            // Start logger with configuration from settings as soon as overrides are set (regardless of SDK enabled state)
            if (XMediatorToggles.isLoggerEnabled) {
                XMediatorLogger.startWith(
                    test = settingsRequest.test,
                    verbose = settingsRequest.verbose,
                    loggers = settings.loggingConfiguration
                )
            } else {
                XMediatorLogger.startWithInitFailed()
            }

            // Checked after setInternalToggles, so placements and segmentation depend on the
            // toggles from these same settings. The logger start above happens either way.
            if (XMediatorToggles.isAppEnabled) {
                applyPlacements(settings)
                saveSegmentationConfig(settings)
            }
        } catch (exception: Exception) {
            fetched = false
            XMediatorLogger.error(InitializationLogTags.tag) { fetchErrorMessage(exception) }
            // Writes to Android logcat directly, alongside the XMediatorLogger entry.
            Log.e("[WeldeDor]", "X3M SDK settings failure. Message: ${exception.message}")
        }

        // Runs after both success and failure, so the interceptor registered next carries the
        // outcome of this attempt.
        CompositeInterceptor.register(FetchedStateInterceptor::class)
        CompositeInterceptor.register(FetchedStateInterceptor(fetched))
    }

    @VisibleForTesting
    internal fun applyPlacements(settings: Settings) {
        // When the toggle is off, placementValidator keeps whatever placements it already had.
        if (XMediatorToggles.isUseSettingsPlacementsEnabled) {
            XMediatorLogger.debug(InitializationLogTags.tag) { placementsMessage(settings) }
            placementValidator.placements = settings.placementIds
        }
    }

    private companion object {
        suspend fun saveSegmentationConfig(settings: Settings) {
            // A null segmentation configuration saves nothing.
            settings.segmentationSessionConfiguration?.let { ssc ->
                XMediatorLogger.info(InitializationLogTags.tag) { segmentationSavingMessage() }
                DependencyContainer.sessionStatsTracker.saveConfiguration(ssc)
            }
        }

        fun settingsMessage(settings: Settings) = "Settings: $settings"

        fun fetchErrorMessage(exception: Exception): String =
            ErrorMessages.appendMessage(exception, StringBuilder("Error fetching settings: "))

        fun alreadyFetchedMessage() = "Settings already fetched."

        fun fetchedMessage() = "Settings fetched successfully"

        fun placementsMessage(settings: Settings) = "Settings placements: ${settings.placementIds}"

        fun segmentationSavingMessage() = "Saving segmentation session configuration from settings"
    }
}
