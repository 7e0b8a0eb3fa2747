/*
 * Tracks per-placement request counts in memory and instance wins as JSON in SharedPreferences,
 * with one coroutine mutex over both. The data is turned into key-value maps attached to requests.
 * Request counts restart whenever the session id changes, and refreshStats prunes wins to the
 * allowed history. In initialize, launch counting runs before stored wins are loaded.
 */
package com.drabenex.xmediator.core.domain.stats

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusStats
import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Local load statistics per placement, sent with waterfall requests and tracking events: the
 * waterfall requests of the current session and the instance wins of the last hours. Wins are kept
 * on disk once [initialize] ran, so the historic ("hist_") values span sessions. [initialize] also
 * counts the app launch for the app status.
 */
class StatsRepository(private val sessionIdProvider: SessionIdProvider) {

    /**
     * Guards requests, wins and sessionId. Suspending callers wait on it instead of blocking a
     * thread.
     */
    private val mutex = Mutex()
    private val gson = Gson()
    /**
     * Null until initialize runs; until then persist writes nothing, so wins live only in memory.
     */
    private var preferences: SharedPreferences? = null
    private var sessionId: String? = null
    /**
     * Maps a placement id to its number of waterfall requests in the current session.
     */
    private val requests = HashMap<String, Int>()
    /**
     * Kept in insertion order, so the last element is the newest win. Every change assigns a new
     * list rather than mutating this one.
     */
    private var wins: List<InstanceWinStats> = emptyList()

    /**
     * Volatile so the status written by initialize is visible to readers on other threads. Before
     * initialize it reports unknown, with no version and zero launches.
     */
    @Volatile
    private var appStatus = AppStatusStats(STATUS_UNKNOWN, null, 0, 0L, false)

    fun initialize(application: Application) {
        val prefs = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        preferences = prefs
        countLaunch(application, prefs)
        // Without stored wins the in-memory list stays as it is; corrupt JSON leaves it empty.
        val stored = prefs.getString(WINS_KEY, null) ?: return
        wins = runCatching { gson.fromJson<List<InstanceWinStats>>(stored, winsType) }.getOrNull().orEmpty()
    }

    /** Drops wins older than the history the init response allows. */
    suspend fun refreshStats() = mutex.withLock {
        // For example, maxHistoryHours 48 keeps only wins whose timestamp is at most 172,800,000
        // ms before now.
        val oldest = System.currentTimeMillis() - hoursToMillis(InitRepository.cacheTtl.maxHistoryHours)
        wins = wins.filter { it.timestamp >= oldest }
        // Writes the pruned list back so stale wins do not return after a restart.
        persist()
    }

    /** Install status of the app: new (first launch), updated (first launch of a new version) or existing. */
    fun getAppStatus(): AppStatusStats = appStatus

    private fun countLaunch(application: Application, prefs: SharedPreferences) {
        val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
        val version = packageInfo.versionName
        val previousVersion = prefs.getString(APP_VERSION_KEY, null)
        // The count includes this launch, so the first launch stores 1.
        val launches = prefs.getInt(LAUNCHES_KEY, 0) + 1
        // This overwrites the stored version, but previousVersion was already read, so the
        // comparison below uses the prior launch's version.
        prefs.edit().putInt(LAUNCHES_KEY, launches).putString(APP_VERSION_KEY, version).apply()
        // For example, a stored 1.0 and a current 1.1 give updated, and no stored version at all
        // gives new.
        val status = when {
            previousVersion == null -> STATUS_NEW
            previousVersion != version -> STATUS_UPDATED
            else -> STATUS_EXISTING
        }
        // The infix and binds tighter than !=, so this tests the masked FLAG_DEBUGGABLE bit.
        val debug = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        appStatus = AppStatusStats(status, version, launches, packageInfo.firstInstallTime, debug)
    }

    suspend fun registerRequest(placementId: String) = mutex.withLock {
        // Must run before counting, so the first request of a new session lands in a cleared map.
        resetOnNewSession()
        requests[placementId] = (requests[placementId] ?: 0) + 1
    }

    suspend fun saveInstanceWin(win: InstanceWinStats) = mutex.withLock {
        // Appended at the end, which keeps the list oldest to newest for the lastOrNull reads in
        // getCpmHistory.
        wins = wins + win
        persist()
    }

    suspend fun getBaseStats(placementId: String): Map<String, Any> {
        // Only the count is read under the lock. getCpmHistory takes the mutex itself, and Mutex
        // is not reentrant, so that call has to stay outside this block.
        val requestCount = mutex.withLock {
            resetOnNewSession()
            requests[placementId] ?: 0
        }
        // For example, 3 requests and two recent wins give request_count 3 and impression_count 2,
        // plus the eCPM keys.
        return mapOf(REQUEST_COUNT to requestCount) + getCpmHistory(placementId)
    }

    suspend fun getStats(placementId: String): Map<String, Any> = getBaseStats(placementId)

    /**
     * Last winning eCPM and win count of the placement within the recent history ("cpm_last",
     * "impression_count") and the whole kept history ("hist_cpm_last", "hist_impression_count");
     * empty when local stats are toggled off.
     */
    suspend fun getCpmHistory(placementId: String): Map<String, Any> {
        if (!XMediatorToggles.statsLocalEnabled) return emptyMap()
        // Copies the placement's wins under the lock, so the filtering below works on a stable
        // list.
        val placementWins = mutex.withLock { wins.filter { it.placementId == placementId } }
        // historyHours sets the recent window. The hist_ values cover every kept win, bounded only
        // by refreshStats pruning with maxHistoryHours.
        val recentFrom = System.currentTimeMillis() - hoursToMillis(InitRepository.cacheTtl.historyHours)
        val recentWins = placementWins.filter { it.timestamp >= recentFrom }
        val stats = mutableMapOf<String, Any>(
            IMPRESSION_COUNT to recentWins.size,
            HIST_IMPRESSION_COUNT to placementWins.size,
        )
        // Keys are left out, not zeroed, when the matching list is empty. A placement whose only
        // win is older than historyHours gets hist_cpm_last but no cpm_last.
        recentWins.lastOrNull()?.let { stats[CPM_LAST] = it.ecpm }
        placementWins.lastOrNull()?.let { stats[HIST_CPM_LAST] = it.ecpm }
        return stats
    }

    /** Request counts are per session: a new session starts them over. */
    private fun resetOnNewSession() {
        // Checked on every access against the provider's current id; a change clears the request
        // counts.
        val currentSession = sessionIdProvider.session.id
        if (currentSession != sessionId) {
            sessionId = currentSession
            requests.clear()
        }
    }

    private fun persist() {
        // The whole list is serialized again on each change, and apply writes it to disk
        // asynchronously.
        preferences?.edit()?.putString(WINS_KEY, gson.toJson(wins))?.apply()
    }

    /**
     * Int times the Long MILLIS_PER_HOUR yields a Long, so large hour counts cannot overflow Int.
     */
    private fun hoursToMillis(hours: Int): Long = hours * MILLIS_PER_HOUR

    private companion object {
        const val PREFERENCES_NAME = "com.drabenex.xmediator.stats"
        const val WINS_KEY = "instance_wins"
        const val LAUNCHES_KEY = "launches"
        const val APP_VERSION_KEY = "app_version"
        const val STATUS_UNKNOWN = "unknown"
        const val STATUS_NEW = "new"
        const val STATUS_UPDATED = "updated"
        const val STATUS_EXISTING = "existing"
        const val REQUEST_COUNT = "request_count"
        const val CPM_LAST = "cpm_last"
        const val HIST_CPM_LAST = "hist_cpm_last"
        const val IMPRESSION_COUNT = "impression_count"
        const val HIST_IMPRESSION_COUNT = "hist_impression_count"
        const val MILLIS_PER_HOUR = 3_600_000L
        /**
         * TypeToken keeps the generic element type for Gson, which erasure would otherwise lose.
         */
        val winsType = object : TypeToken<List<InstanceWinStats>>() {}.type
    }
}

typealias StatsRepository2 = StatsRepository
