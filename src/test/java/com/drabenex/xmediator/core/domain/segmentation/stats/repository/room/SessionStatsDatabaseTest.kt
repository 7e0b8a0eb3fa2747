/*
 * Checks that a database file left at schema version 1 is migrated by SessionStatsDatabaseFactory
 * without losing its per-session counters. It also checks that the migrated database serves both
 * the session stats and impression repositories. The old table is written by hand with raw SQLite
 * and closed, then the same file is opened through the factory and read back through the
 * repositories.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.database.sqlite.SQLiteDatabase
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.impressions.Impression
import com.drabenex.xmediator.core.domain.segmentation.impressions.ImpressionFilter
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.RoomImpressionRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport.AdTypeStats
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionStatsDatabaseTest {

    @Test
    fun version1DatabaseMigratesKeepingItsStatsAndAnswersQueries() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Same file name the factory opens, so the factory finds this version-1 file instead of
        // creating a new one. The directory is made first because opening a file in a missing
        // directory fails.
        val file = app.getDatabasePath("session_stats_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            val counters = listOf("ban_imps", "sum_ban_ecpm", "itt_imps", "sum_itt_ecpm", "itt_closes", "sum_itt_duration",
                "rew_imps", "sum_rew_ecpm", "rew_closes", "sum_rew_duration", "apo_imps", "sum_apo_ecpm", "apo_closes", "sum_apo_duration")
                .joinToString("") { ", $it ${if (it.startsWith("sum_") && it.endsWith("ecpm")) "REAL" else "INTEGER"} NOT NULL DEFAULT 0" }
            db.execSQL("CREATE TABLE segmentation_session_stats (session_id TEXT NOT NULL PRIMARY KEY, session_started_at INTEGER NOT NULL, " +
                "active_duration_ms INTEGER NOT NULL, total_duration_ms INTEGER NOT NULL$counters)")
            // Only itt_imps and sum_itt_ecpm get values; every other counter keeps its default of
            // 0.
            db.execSQL("INSERT INTO segmentation_session_stats (session_id, session_started_at, active_duration_ms, total_duration_ms, itt_imps, sum_itt_ecpm) " +
                "VALUES ('s1', 1000, 10, 20, 2, 3.5)")
            // Setting the version after the table exists makes Room treat this as an old database
            // and run its migration when the factory opens it. use closes this handle before that
            // happens.
            db.version = 1
        }

        val database = SessionStatsDatabase.Companion.SessionStatsDatabaseFactory.create(app)
        val stats = SessionStatsRoomRepository(database.sessionStatsDao())
        // Adds a banner impression at eCPM 1.5 to the migrated row for s1.
        stats.trackImpression(SessionInfo("s1", 1000, 10, 20), AdType.BANNER, 1.5f)
        val report = stats.getSessionReport("s1")!!
        assertEquals(1, report.sessionCount)
        // These values come from the version-1 row: 2 impressions and 3.5 summed eCPM. Closes and
        // duration come back as 0.
        assertEquals(AdTypeStats(2, 3.5, 0, 0L), report.adTypeStats[AdType.INTERSTITIAL])
        // For banners the report gives null closes and duration, not 0.
        assertEquals(AdTypeStats(1, 1.5, null, null), report.adTypeStats[AdType.BANNER])

        val impressions = RoomImpressionRepository(database.impressionDao())
        impressions.addImpression(Impression("i1", "s1", 5000, "p1", AdType.INTERSTITIAL, 2f, "menu"))
        impressions.addImpression(Impression("i2", "s2", 6000, "p1", AdType.INTERSTITIAL, 4f, null))
        assertEquals(1, impressions.getImpressionCount(linkedSetOf(ImpressionFilter.SessionId("s1"))))
        // Both interstitials count regardless of session: 2 + 4 = 6.
        assertEquals(6.0, impressions.getTotalEcpm(linkedSetOf(ImpressionFilter.AdTypes(setOf(AdType.INTERSTITIAL)))), 0.0)
        database.close()
    }
}
