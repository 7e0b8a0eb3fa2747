/*
 * Declares the state store behind the debugging suite. It exposes flows for app details,
 * initialization status, user id and last error, and setters that feed in the init request and
 * result and record whether the suite was opened.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationResponse
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

internal interface DebuggingSuiteRepository {
    val appDetails: Flow<AppDetails?>
    /**
     * GetNetworksInfo maps this flow, so each newly emitted status triggers a fresh network status
     * lookup.
     */
    val initializationStatus: Flow<InitializationStatus>
    val userId: Flow<String>
    val lastError: Flow<String?>

    fun getUnityPackageManager(context: Context): String
    fun init()
    fun isLoomitScope(): Boolean
    fun setAppDetails(appDetails: AppDetails)
    fun setDataStore(dataStore: DataStore<Preferences>)
    fun setDebuggingSuiteOpened()
    suspend fun wasDebuggingSuiteOpened(): Boolean
    fun setInitializationRequest(initializationRequest: InitData)
    /**
     * The result is an Either: left holds the SDK init error, right holds the init response.
     */
    fun setInitializationResult(result: Either<InitResult.Error, InitializationResponse>)
}
