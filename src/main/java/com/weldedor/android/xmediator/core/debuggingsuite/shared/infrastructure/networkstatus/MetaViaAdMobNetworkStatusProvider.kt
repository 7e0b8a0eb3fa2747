/*
 * Reports one extra network status, only when a debug toggle is on; the partners argument is never
 * read. Presence of the adapter is tested by loading its class by name, and the SDK and adapter
 * versions are read by reflection from static String fields of two BuildConfig classes. Every
 * exception caught here becomes a status or the "Unknown" version and is logged. As a result,
 * provideFor returns either an empty list or exactly one status.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.AdapterConfig
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.withContext

internal class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val isMetaViaAdMobDebugEnabled: () -> Boolean = Companion::isMetaViaAdMobDebugEnabled,
) : NetworkStatusProvider {
    override suspend fun provideFor(partners: List<AdapterConfig>): List<NetworkStatus> =
        withContext(coroutineDispatchers.background) {
            if (!isMetaViaAdMobDebugEnabled()) return@withContext emptyList()
            listOf(buildNetworkStatus())
        }

    companion object {
        const val ADAPTER_NAME = "MetaViaAdMob"
        const val PARTNER_ID = "MetaViaAdMob"

        private const val ADAPTER_CLASS_NAME = "com.google.ads.mediation.facebook.FacebookMediationAdapter"
        private const val FACEBOOK_SDK_BUILD_CONFIG_CLASS_NAME = "com.facebook.ads.BuildConfig"
        private const val FACEBOOK_ADAPTER_BUILD_CONFIG_CLASS_NAME = "com.google.ads.mediation.facebook.BuildConfig"
        private const val FACEBOOK_SDK_VERSION_FIELD_NAME = "VERSION_NAME"
        private const val FACEBOOK_ADAPTER_VERSION_FIELD_NAME = "ADAPTER_VERSION"
        private const val UNKNOWN_VERSION = "Unknown"
        private const val UNAVAILABLE_INFO = "Failed to retrieve adapter info."

        private fun buildNetworkStatus(): NetworkStatus {
            return try {
                // Loading the class is only a presence check; its result is unused, and the
                // version reads run only after it succeeds.
                Class.forName(ADAPTER_CLASS_NAME)
                NetworkStatus.Successful(
                    partnerId = PARTNER_ID,
                    adapterName = ADAPTER_NAME,
                    partnerVersion = readSdkVersion(),
                    adapterVersion = readAdapterVersion(),
                )
            } catch (exception: ClassNotFoundException) {
                // An absent class means the adapter is not bundled: logged at debug level and
                // reported as missing with no error text.
                XMediatorLogger.debug(Category.debuggingSuite) { missingAdapterMessage(exception) }
                NetworkStatus.MissingAdapter(
                    partnerId = PARTNER_ID,
                    adapterName = ADAPTER_NAME,
                )
            } catch (exception: Exception) {
                // Any other exception is logged as a warning and reported as missing with
                // UNAVAILABLE_INFO as the error, which sets it apart from plain absence.
                XMediatorLogger.warning(Category.debuggingSuite) {
                    adapterRetrievalErrorMessage(exception)
                }
                NetworkStatus.MissingAdapter(
                    partnerId = PARTNER_ID,
                    adapterName = ADAPTER_NAME,
                    error = UNAVAILABLE_INFO,
                )
            }
        }

        private fun readSdkVersion(): String {
            return try {
                // get(null) reads a static field; a missing class or field, or a null or
                // non-String value, lands in the catch and yields UNKNOWN_VERSION, so the status
                // stays Successful.
                Class.forName(FACEBOOK_SDK_BUILD_CONFIG_CLASS_NAME)
                    .getField(FACEBOOK_SDK_VERSION_FIELD_NAME)
                    .get(null) as String
            } catch (exception: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { sdkVersionErrorMessage(exception) }
                UNKNOWN_VERSION
            }
        }

        private fun readAdapterVersion(): String {
            return try {
                // Same as the SDK read but for the adapter BuildConfig's ADAPTER_VERSION field;
                // each read fails on its own, so one version can be known while the other is
                // UNKNOWN_VERSION.
                Class.forName(FACEBOOK_ADAPTER_BUILD_CONFIG_CLASS_NAME)
                    .getField(FACEBOOK_ADAPTER_VERSION_FIELD_NAME)
                    .get(null) as String
            } catch (exception: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) { adapterVersionErrorMessage(exception) }
                UNKNOWN_VERSION
            }
        }

        private fun isMetaViaAdMobDebugEnabled(): Boolean {
            return XMediatorToggles.isMetaViaAdMobDebugEnabled
        }

        private fun missingAdapterMessage(exception: ClassNotFoundException) =
            "MetaViaAdMob adapter not found. Message: ${exception.message}"

        private fun adapterRetrievalErrorMessage(exception: Exception) =
            "MetaViaAdMob adapter retrieval error. Message: ${exception.message}"

        private fun sdkVersionErrorMessage(exception: Exception) =
            "Failed to retrieve MetaViaAdMob SDK version. Message: ${exception.message}"

        private fun adapterVersionErrorMessage(exception: Exception) =
            "Failed to retrieve MetaViaAdMob adapter version. Message: ${exception.message}"
    }
}
