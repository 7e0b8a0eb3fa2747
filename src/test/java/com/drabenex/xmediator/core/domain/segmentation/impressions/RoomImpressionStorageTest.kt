/*
 * Checks that RoomImpressionStorage, over an in-memory Room database, prunes stored impressions
 * when an initialization status is saved and stops keeping banners once they are excluded. One old
 * row is planted straight through the repository. Newer rows go through the storage, which gets no
 * session or time per call and so takes them from its providers. Counts are then read back by ad
 * type.
 */
package com.drabenex.xmediator.core.domain.segmentation.impressions

import androidx.room.Room
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitCallback
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitStatus
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.RoomImpressionRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.time.Duration.Companion.hours

@RunWith(RobolectricTestRunner::class)
class RoomImpressionStorageTest {

    @Test
    fun initializationDropsExpiredRowsAndTrimsBannersToTheLimit() = runBlocking {
        // Reports the fixed session s1 as the current one.
        val sessions = object : SessionIdProvider {
            override val session = SessionInfo("s1", 0, 0, 0)
            override val sessionChangeObservers = mutableListOf<InitCallback>()
            override fun setSessionTimeout(sessionTimeout: Long) = Unit
        }
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SessionStatsDatabase::class.java).build()
        val repository = RoomImpressionRepository(db.impressionDao())
        val storage = RoomImpressionStorage(repository, DefaultTimeProvider(), sessions)
        // Two hours old, so it falls outside the one-hour window saved below.
        repository.addImpression(Impression("old", "s0", System.currentTimeMillis() - 2.hours.inWholeMilliseconds, "p", AdType.INTERSTITIAL, 1f, null))
        (1..3).forEach { storage.saveImpression("b$it", "p", AdType.BANNER, 1f, null) }
        storage.saveImpression("i1", "p", AdType.INTERSTITIAL, 1f, null)

        // A one-hour window with a banner limit of 1 drops the planted interstitial, leaving i1,
        // and cuts banners b1 to b3 down to one.
        storage.saveInitialization(InitStatus(1.hours, false, 1))
        assertEquals(1, storage.getImpressionCount(linkedSetOf(ImpressionFilter.AdTypes(setOf(AdType.INTERSTITIAL)))))
        assertEquals(1, storage.getImpressionCount(linkedSetOf(ImpressionFilter.AdTypes(setOf(AdType.BANNER)))))

        // With banners excluded, banner impressions are no longer stored.
        storage.saveInitialization(InitStatus(1.hours, true, null))
        storage.saveImpression("b4", "p", AdType.BANNER, 1f, null)
        // Still one: b4 was not stored, and the banner kept earlier remains.
        assertEquals(1, storage.getImpressionCount(linkedSetOf(ImpressionFilter.AdTypes(setOf(AdType.BANNER)))))
        db.close()
    }
}
