/*
 * Holds the debugging suite's runtime state (app details, initialization status, last error and
 * scope) as flows for its screens, and runs the suite's own setup call to a backend API. Callers
 * first hand over the SDK's request data with setInitializationRequest. Then init() starts an IO
 * coroutine whose response is spread into the mediation, network, A/B test and placement stores.
 * The SDK's own outcome arrives separately through setInitializationResult, which moves the status
 * and may switch the scope. A "suite was opened" flag is kept in memory and written to a
 * Preferences DataStore whichever of setDataStore and setDebuggingSuiteOpened runs first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationResponse
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDto
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

internal class DebuggingSuiteRepositoryDefault(
    private val networkRepository: NetworkRepository,
    private val x3MNetworkRepository: X3MNetworkRepository,
    private val abTestService: ABTestService,
    private val mediationService: MediationService,
    private val debuggingSuiteApi: DebuggingSuiteInitApi,
    private val userPropertiesService: UserPropertiesService,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val packageManagerService: PackageManagerService,
    private val placementRepository: PlacementRepository,
) : DebuggingSuiteRepository {

    /**
     * Starts as null, so collectors of appDetails see null until setAppDetails is called.
     */
    private val appDetailsState: MutableStateFlow<AppDetails?> = MutableStateFlow(null)
    private val appDetailsFlow: Flow<AppDetails?> = appDetailsState

    /**
     * A cold flow: each collection reads userProperties again, so a user id set later reaches new
     * collectors, and a null id is emitted as an empty string.
     */
    private val userIdFlow: Flow<String> =
        flow {
            emit(userPropertiesService.userProperties.userId.orEmpty())
        }

    /**
     * Starts at SdkNotInitialized. setInitializationResult moves it to SdkSucceeded or SdkFailed,
     * and init() moves it through Initializing to Succeeded or Failed.
     */
    private val initializationStatusState: MutableStateFlow<InitializationStatus> =
        MutableStateFlow(InitializationStatus.SdkNotInitialized)
    private val initializationStatusFlow: Flow<InitializationStatus> = initializationStatusState

    /**
     * Stays null until setInitializationRequest is called, and while null init() does nothing.
     */
    private var initializationRequest: InitData? = null

    private val lastErrorState: MutableStateFlow<String?> = MutableStateFlow(null)

    override val lastError: Flow<String?>
        get() = lastErrorState

    private var dataStore: DataStore<Preferences>? = null
    /**
     * Remembers the opened flag so that a call made before any DataStore is set can still be
     * persisted by setDataStore.
     */
    private var debuggingSuiteOpened: Boolean? = null

    // Replaced by the scope received with a successful SDK initialization
    private var currentScope: String = loomitScope

    override val appDetails: Flow<AppDetails?>
        get() = appDetailsFlow

    /**
     * Reads a meta-data entry from the app's manifest and yields an empty string when it is
     * absent.
     */
    override fun getUnityPackageManager(context: Context): String =
        packageManagerService.getAppInfoMetaDataFrom(
            context,
            "com.weldedor.xmediator.UNITY_PACKAGE_VERSION",
        ).orEmpty()

    override val initializationStatus: Flow<InitializationStatus>
        get() = initializationStatusFlow

    override val userId: Flow<String>
        get() = userIdFlow

    override fun init() {
        XMediatorLogger.debug(Category.debuggingSuite) {
            "Init with request: $initializationRequest and status: ${initializationStatusState.value}"
        }
        // Starts a request only when one is set and the status is not Initializing or Succeeded.
        // This keeps repeated calls from launching parallel requests, while Failed or either SDK
        // status lets a new attempt start.
        initializationRequest?.let { request ->
            if (initializationStatusState.value != InitializationStatus.Initializing &&
                initializationStatusState.value != InitializationStatus.Succeeded
            ) {
                XMediatorLogger.debug(Category.debuggingSuite) { "Initializing Debugging suite" }
                initializationStatusState.value = InitializationStatus.Initializing
                CoroutineScope(coroutineDispatchers.io).launch {
                    // runCatching covers both the API call and setUp, so an exception while saving
                    // into any store also ends in Failed.
                    runCatching {
                        debuggingSuiteApi
                            .find(
                                InitializationRequestDto.from(request),
                            ).also {
                                // setUp runs before onSuccess, so Succeeded is published only
                                // after every store has been filled.
                                setUp(it)
                            }
                    }.onSuccess {
                        initializationStatusState.value = InitializationStatus.Succeeded
                        XMediatorLogger.debug(Category.debuggingSuite) { "Debugging suite initialized" }
                    }.onFailure { e ->
                        XMediatorLogger.debug(Category.debuggingSuite) { "error: ${e.message}" }
                        initializationStatusState.value = InitializationStatus.Failed
                    }
                }
            }
        }
    }

    /**
     * Converts the DTO once, then saves each mediator with its own classname as a one-element list
     * plus its networks' adapter classnames. Networks, A/B tests and placements are saved after
     * that, and an exception part-way leaves the earlier saves in place.
     */
    private suspend fun setUp(dto: DebuggingSuiteInitResponseDTO) {
        val response = dto.toDebuggingSuiteInitResponse()
        dto.mediators.forEach {
            mediationService.save(
                mediator = it.toMediator(),
                adapterInformation = AdapterInformation(it.id, listOf(it.classname)),
                networkAdapterInformation = it.networkClassnames.map { network -> AdapterInformation(network.id, network.adapterClassnames) },
            )
        }
        networkRepository.save(response.networks)
        abTestService.save(response.abTests)
        placementRepository.save(response.placements)
    }

    /**
     * Stays true until a successful SDK result carries a non-null scope.
     */
    override fun isLoomitScope(): Boolean = currentScope == loomitScope

    override fun setAppDetails(appDetails: AppDetails) {
        XMediatorLogger.debug(Category.debuggingSuite) { "Init settings set" }
        appDetailsState.value = appDetails
    }

    override fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // If setDebuggingSuiteOpened ran before any store existed, the remembered flag is written
        // now, and if it never ran nothing is written.
        debuggingSuiteOpened?.also { isOpened ->
            CoroutineScope(Dispatchers.IO).launch {
                persistDebuggingSuiteOpened(isOpened)
            }
        }
    }

    override fun setDebuggingSuiteOpened() {
        // Set in memory first so that setDataStore can persist it later when no store is present
        // yet.
        debuggingSuiteOpened = true
        CoroutineScope(Dispatchers.IO).launch {
            persistDebuggingSuiteOpened(debuggingSuiteOpened = true)
        }
    }

    override suspend fun wasDebuggingSuiteOpened(): Boolean {
        dataStore?.run {
            // Returns false when no DataStore is set, when the data flow ends without a value, or
            // when the key was never written.
            return data.firstOrNull()?.get(debuggingSuiteOpenedKey) ?: false
        } ?: return false
    }

    override fun setInitializationRequest(initializationRequest: InitData) {
        this.initializationRequest = initializationRequest
    }

    /**
     * SdkSucceeded is not one of the states that init() skips, so the suite's own initialization
     * can still run after a successful SDK result.
     */
    override fun setInitializationResult(result: Either<InitResult.Error, InitializationResponse>) {
        if (result is Either.Success) {
            initializationStatusState.value = InitializationStatus.SdkSucceeded
            // A null scope keeps the current one, so an earlier scope is not cleared.
            result.value.scope?.let { currentScope = it }
            x3MNetworkRepository.save(result.value.networks)
        } else {
            initializationStatusState.value = InitializationStatus.SdkFailed
            // Stores the error's string form for the lastError flow, and earlier error text is
            // overwritten.
            lastErrorState.value = (result as? Either.Error)?.error?.toString()
        }
        XMediatorLogger.debug(Category.debuggingSuite) { "Initialization result set" }
    }

    private suspend fun persistDebuggingSuiteOpened(debuggingSuiteOpened: Boolean) {
        // Does nothing when no DataStore has been set, and the log line runs inside the edit
        // transaction.
        dataStore?.edit {
            it[debuggingSuiteOpenedKey] = debuggingSuiteOpened
            XMediatorLogger.info(Category.debuggingSuite) { "Debugging suite opened flag persisted" }
        }
    }

    companion object {
        /**
         * Public, so other code can read the same preference entry.
         */
        val debuggingSuiteOpenedKey = booleanPreferencesKey("debugging_suite_opened")

        private const val loomitScope: String = "mm"
    }
}
