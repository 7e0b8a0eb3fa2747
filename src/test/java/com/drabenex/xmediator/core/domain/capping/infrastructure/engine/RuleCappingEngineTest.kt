/*
 * Builds the capping pipeline from real parts over an in-memory Room database. Impressions are
 * saved through RoomImpressionStorage, and MetricsRecorder turns them into metrics through
 * ImpressionMetrics. RuleCappingEngine then evaluates the rules held by
 * RollingWindowLimitProvider. The order of calls matters: the configuration is saved first, and
 * recordAll must run after impressions are saved and before evaluate for them to count. A second
 * test computes days since install from user properties through PropertiesMetrics.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure.engine

import androidx.room.Room
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.dataStore
import com.drabenex.xmediator.core.domain.capping.domain.entities.CappingPeriod
import com.drabenex.xmediator.core.domain.capping.domain.entities.EvaluationContext
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricKey
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricType
import com.drabenex.xmediator.core.domain.capping.domain.entities.MetricValue
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingProviders
import com.drabenex.xmediator.core.domain.capping.infrastructure.CappingRuleEvaluator
import com.drabenex.xmediator.core.domain.capping.infrastructure.ConditionDeserializer
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.ImpressionMetrics
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.MetricRouter
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.MetricsRecorder
import com.drabenex.xmediator.core.domain.capping.infrastructure.metrics.PropertiesMetrics
import com.drabenex.xmediator.core.domain.capping.infrastructure.repository.RollingWindowLimitProvider
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitCallback
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.impressions.Impression
import com.drabenex.xmediator.core.domain.segmentation.impressions.RoomImpressionStorage
import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.RoomImpressionRepository
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.tracking.SessionTracker
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.dto.CappingConfigDto
import com.drabenex.xmediator.core.infrastructure.dto.ConditionDto
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours

@RunWith(RobolectricTestRunner::class)
class RuleCappingEngineTest {

    /**
     * A fixed session s1 that never changes; setSessionTimeout is ignored.
     */
    private val sessions = object : SessionIdProvider {
        override val session = SessionInfo("s1", 0, 0, 0)
        override val sessionChangeObservers = mutableListOf<InitCallback>()
        override fun setSessionTimeout(sessionTimeout: Long) = Unit
    }

    @Test
    fun ruleBlocksAfterThreeInterstitialImpressionsWithinTheHour() = runBlocking {
        // The init response's capping block, parsed with the same Gson setup as DependencyContainer.
        val gson = GsonBuilder().registerTypeAdapter(ConditionDto::class.java, ConditionDeserializer(Gson())).create()
        // The single rule blocks interstitials once impressions_ads, counted over a 3600 s window
        // for interstitials only, is greater than or equal to 3.
        val config = gson.fromJson(
            """{"snapshot_sec":10,"imp_ret":{"max_sec":86400},"rules":[{"rule_id":"itt-3-per-hour",
            "target":{"ad_types":["interstitial"]},"conditions":[{"type":"default","operator":"ge","threshold":3,
            "metric":{"name":"impressions_ads","window":{"timespan":"seconds","value":3600},"matcher":{"ad_types":["interstitial"]}}}]}]}""",
            CappingConfigDto::class.java
        ).toDomain()
        // RollingWindowLimitProvider is used without construction, so this configuration stays in
        // place for later users in the same class loader.
        RollingWindowLimitProvider.saveConfiguration(config)

        // The database is in memory, so impressions from one run never reach another.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SessionStatsDatabase::class.java).build()
        val repository = RoomImpressionRepository(db.impressionDao())
        val impressions = RoomImpressionStorage(repository, DefaultTimeProvider(), sessions)
        val metric = ImpressionMetrics(impressions)
        // The same ImpressionMetrics fills all four MetricRouter slots, so every metric type reads
        // the same impression storage.
        val recorder = MetricsRecorder(MetricRouter(metric, metric, metric, metric), RollingWindowLimitProvider,
            CappingProviders(DefaultTimeProvider(), sessions, RollingWindowLimitProvider))
        val engine = RuleCappingEngine(RollingWindowLimitProvider, CappingRuleEvaluator(recorder))

        // Two recent impressions and one older than the window do not reach the limit.
        repository.addImpression(Impression("old", "s0", System.currentTimeMillis() - 7_200_000, "p", AdType.INTERSTITIAL, 1f, null))
        impressions.saveImpression("i1", "p", AdType.INTERSTITIAL, 1f, null)
        // The "menu" ad space on i2 does not keep it from counting, since the matcher filters by
        // ad type only.
        impressions.saveImpression("i2", "p", AdType.INTERSTITIAL, 1f, "menu")
        // The rewarded impression does not match the interstitial matcher, so the count is 2 of
        // the 3 needed.
        impressions.saveImpression("r1", "p", AdType.REWARDED, 1f, null)
        recorder.recordAll()
        // blockedBy lists the ids of blocking rules, so an empty list means nothing blocks the ad.
        assertEquals(emptyList<String>(), engine.evaluate(AdType.INTERSTITIAL, "menu").blockedBy)

        // A third recent interstitial brings the count to 3 and meets the threshold.
        impressions.saveImpression("i3", "p", AdType.INTERSTITIAL, 1f, null)
        recorder.recordAll()
        assertEquals(listOf("itt-3-per-hour"), engine.evaluate(AdType.INTERSTITIAL, "menu").blockedBy)
        // Rewarded ads are outside the rule's target, so they are not blocked even at that count.
        assertEquals(emptyList<String>(), engine.evaluate(AdType.REWARDED, null).blockedBy)
        db.close()
    }

    @Test
    fun daysSinceInstallCountsWholeDaysFromTheInstallDate() = runBlocking {
        val now = System.currentTimeMillis()
        val installed = object : UserPropertiesService {
            // The install date is 3 days and 5 hours before now, and whole days give 3: the 5
            // hours do not round up to 4.
            override val userProperties = UserProperties(installDate = Date(now - (3.days + 5.hours).inWholeMilliseconds))
        }
        // PropertiesMetrics needs a tracker, built here on the application's DataStore and the
        // fixed session.
        val tracker = SessionTracker(DefaultTimeProvider(), RuntimeEnvironment.getApplication().dataStore, sessions, CoroutineDispatchers())
        val value = PropertiesMetrics(installed, tracker)
            .computeMetrics(MetricKey(MetricType.DAYS_SINCE_INSTALL, CappingPeriod.Lifetime, null), EvaluationContext(Date(now), "s1", 1.hours))
        assertEquals(MetricValue.NumberValue(3.0), value)
    }
}
