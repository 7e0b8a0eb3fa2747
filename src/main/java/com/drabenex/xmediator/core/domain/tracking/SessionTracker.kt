/*
 * Tracks lifetime usage in a Preferences DataStore: install time, last activity time, a session
 * counter and the first eCPM of each ad type, stored as Long milliseconds or Float values.
 * initialize loads persisted values into memory and then counts a session. onComplete, from the
 * InitCallback registered with sessionManager, counts another session on the background scope.
 * buildReport turns the in-memory state into durations, while trackFirstEcpm and SDK events write
 * back asynchronously.
 */
package com.drabenex.xmediator.core.domain.tracking

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitCallback
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

import java.util.concurrent.ConcurrentHashMap

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class SessionTracker(
    private val timeProvider: TimeProvider,
    private val dataStore: DataStore<Preferences>,
    private val sessionManager: SessionIdProvider,
    dispatchers: CoroutineDispatchers,
): InitCallback {

    /**
     * SupervisorJob keeps one failed background write from cancelling the scope and the writes
     * launched after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.background)
    /**
     * Stays zero until loadInstallTime runs, so a report built earlier gives the whole now() value
     * as elapsed time.
     */
    private var installTime: Duration = Duration.ZERO
    /**
     * Null when nothing was persisted, and buildReport then gives zero; it is loaded only at
     * initialize.
     */
    private var lastActivityTime: Duration? = null
    internal var sessionCount: Int = 0
    /**
     * Null until loadFirstEcpms runs, and trackFirstEcpm drops values while it is null; each
     * report receives this same map instance.
     */
    private var firstEcpms: ConcurrentHashMap<AdType, Float>? = null

    fun buildReport(reason: GlobalStatsReport.EventReason): GlobalStatsReport {
        // Example: now() of 10_000 and installTime of 4 s give 6 s.
        val timeSinceFirstActivity = timeProvider.now().milliseconds - installTime
        val timeSinceLastActivity = lastActivityTime?.let { timeProvider.now().milliseconds - it } ?: Duration.ZERO
        val lifetimeStatsReport = LifetimeStatsReport(
            timeSinceFirstActivity = timeSinceFirstActivity,
            timeSinceLastActivity = timeSinceLastActivity,
            sessionCount = sessionCount,
            firstEcpms = firstEcpms
        )
        // SDK events refresh the persisted activity time in the background
        if(reason == GlobalStatsReport.EventReason.SDK_EVENT)
            // Only the stored value changes, so later reports still measure from the
            // lastActivityTime loaded at initialize.
            scope.launch {
                dataStore.edit {
                    it[lastActivityTimeKey] = timeProvider.now()
                }
            }
        return GlobalStatsReport(lifetimeStatsReport)
    }

    private suspend fun readDuration(key: Preferences.Key<Long>): Duration? =
        dataStore.data.map { it[key] }.firstOrNull()?.milliseconds

    /**
     * The loads must finish before incrementSessionCount, which writes the in-memory values back;
     * the first eCPMs are rewritten only once firstEcpms is non-null.
     */
    suspend fun initialize() {
        sessionManager.observe(this)
        loadInstallTime()
        loadLastActivityTime()
        loadFirstEcpms()
        incrementSessionCount()
    }

    override fun onComplete() {
        scope.launch {
            incrementSessionCount()
        }
    }

    /**
     * A persisted count replaces the in-memory one. Example: stored 4 becomes 5, and with nothing
     * stored 0 becomes 1. Each call also rewrites install time, last activity and every known
     * first eCPM.
     */
    private suspend fun incrementSessionCount() {
        dataStore.data.map { it[sessionCountKey] }.firstOrNull()?.let {
            sessionCount = it
        }
        sessionCount++
        dataStore.edit {
            it[installTimeKey] = installTime.inWholeMilliseconds
            it[lastActivityTimeKey] = timeProvider.now()
            it[sessionCountKey] = sessionCount
            firstEcpms?.forEach { (adType, fcpm) ->
                it[adType.firstCpmKey] = fcpm
            }
        }
    }

    /**
     * Keeps an ad type's eCPM at its first impression, in memory and under its key; later
     * impressions of that type leave it as it is.
     */
    fun trackFirstEcpm(adType: AdType, ecpm: Float) {
        val ecpms = firstEcpms ?: return
        // putIfAbsent returns null only for a type's first value, so only that value is persisted.
        if (ecpms.putIfAbsent(adType, ecpm) == null) {
            scope.launch { dataStore.edit { it[adType.firstCpmKey] = ecpm } }
        }
    }

    private suspend fun loadFirstEcpms() {
        val firstEcpms = ConcurrentHashMap<AdType, Float>()
        // Only enabled ad types are read; stored values for other types stay out of memory.
        dataStore.data.firstOrNull()?.let { prefs ->
            AdType.entries
                .filter { it.isEnabled }
                .map { adType -> adType to adType.firstCpmKey }
                .forEach { (adType, fcmpKey) ->
                    prefs[fcmpKey]?.let { firstEcpms[adType] = it }
                }
        }
        this@SessionTracker.firstEcpms = firstEcpms
    }

    private suspend fun loadLastActivityTime() {
        readDuration(lastActivityTimeKey)?.let {
            lastActivityTime = it
        }
    }

    private suspend fun loadInstallTime() {
        val store = readDuration(installTimeKey)
        if (store != null) {
            installTime = store
        } else dataStore.edit {
            // first run: persist the current time as the install time
            it[installTimeKey] = timeProvider.now()
            // Read back inside the edit, so installTime matches the value just written.
            installTime = it[installTimeKey]?.milliseconds ?: Duration.ZERO
        }
    }

    private val AdType.firstCpmKey: Preferences.Key<Float>
        get() = floatPreferencesKey("x3m_fcpm_$value")

    companion object {
        val installTimeKey = longPreferencesKey("x3m_install_time")
        val lastActivityTimeKey = longPreferencesKey("x3m_last_activity_time")
        val sessionCountKey = intPreferencesKey("x3m_session_count")
    }
}
