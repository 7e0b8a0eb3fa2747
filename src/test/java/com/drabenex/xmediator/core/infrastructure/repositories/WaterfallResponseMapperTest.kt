/*
 * Parses waterfall response JSON with Gson into the WaterfallResponse DTO and checks what
 * WaterfallResponseMapper makes of it: per-entry instance fields, waterfall-level limits and
 * phases, and the banner auto-refresh setting. One test covers a full response. The other uses a
 * bare one to show each default and how an internal toggle lets zero refresh values disable
 * auto-refresh. Toggles are cleared after each test because they are global.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.banner.ViewabilityThreshold
import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterMode
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Phase
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponse
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.time.Duration.Companion.milliseconds

class WaterfallResponseMapperTest {
    /**
     * One fixed lifecycle is passed to every mapping; no assertion reads it back.
     */
    private val lifecycle = AdLifecycle("lid", 1, DefaultTimeProvider())

    /**
     * Builds the DTO from JSON text, so these tests also pin the DTO's JSON key names.
     */
    private fun map(json: String) = WaterfallResponseMapper.mapWaterfallResponse(Gson().fromJson(json, WaterfallResponse::class.java), lifecycle)

    @After
    fun reset() = XMediatorToggles.setInternalToggles(emptySet())

    @Test
    fun responseBecomesWaterfallWithInstancesInOrder() {
        val waterfall = map(
            """{"waterfall_id":"w1","response_limit":{"threshold":2,"timeout":3000},"auto_refresh_time":20000,
            "next_phase":{"phase":"p2"},"sbic":true,"cache_info":"ci","resolution_extra_time":150,"entries":[
            {"id":"a","name":"applovin","classname":"A","mediation":"max","report_sub_network":true,"ecpm":3.5,"priority":2,
             "mode":"server_bidding","params":{"unit":"u1"},"viewability":{"min_view_perc":50.0,"min_view_time":800}},
            {"id":"b","name":"google_ads","classname":"B","ecpm":1.0,"mode":"unknown"}]}"""
        )
        // Instances keep entry order even though entry a has priority 2 and entry b has none.
        assertEquals(listOf("a", "b"), waterfall.instances.map { it.id })
        val (a, b) = waterfall.instances
        // Entry a: mediation max becomes MediationKey("max"), ecpm becomes a Float, and mode
        // server_bidding maps to SERVER_BIDDING.
        assertEquals(listOf(MediationKey("max"), true, 3.5f, 2, AdapterMode.SERVER_BIDDING, mapOf("unit" to "u1")),
            listOf(a.mediationKey, a.reportSubNetwork, a.ecpm, a.priority, a.mode, a.params))
        // min_view_perc 50.0 becomes a 50 percent visible-area threshold, and min_view_time 800
        // becomes an 800 view-error threshold.
        assertEquals(ViewabilityThreshold.Percentage(50f), a.viewabilityConfiguration!!.minVisibleArea)
        assertEquals(800L, a.viewabilityConfiguration!!.viewErrorThreshold)
        // Entry b has no mediation, sub-network flag, priority, params or viewability, so it gets
        // X3M, false, 0, an empty map and null. Its unknown mode string maps to null.
        assertEquals(listOf(MediationKey.X3M, false, 0, null, emptyMap<String, Any>(), null),
            listOf(b.mediationKey, b.reportSubNetwork, b.priority, b.mode, b.params, b.viewabilityConfiguration))
        // A refresh time of 20000 with no interval gives Enabled(20000, 1), and
        // resolution_extra_time 150 is read as milliseconds.
        assertEquals(listOf(2, 3000L, Phase("p2"), true, "ci", 150.milliseconds, AutoRefreshTime.Enabled(20000, 1)),
            listOf(waterfall.confidenceThreshold, waterfall.confidenceTimeout, waterfall.nextPhase, waterfall.serverBidsInstanceCaching,
                waterfall.waterfallInfo.cacheInfo, waterfall.resolutionExtraTime, waterfall.autoRefresh))
    }

    @Test
    fun missingLimitsAndRefreshTakeDefaultsOrDisableWithToggle() {
        val json = """{"waterfall_id":"w","entries":[],"auto_refresh_time":0,"auto_refresh_interval":0}"""
        val waterfall = map(json)
        // Without response_limit the threshold is -1 and the timeout is Long.MAX_VALUE; a missing
        // sbic reads as false.
        assertEquals(listOf(-1, Long.MAX_VALUE, false), listOf(waterfall.confidenceThreshold, waterfall.confidenceTimeout, waterfall.serverBidsInstanceCaching))
        // Passes only when both fields are null.
        assertNull(waterfall.nextPhase ?: waterfall.resolutionExtraTime)
        // Without the toggle, a zero refresh time falls back to Enabled(30000, 1).
        assertEquals(AutoRefreshTime.Enabled(30000, 1), waterfall.autoRefresh)

        XMediatorToggles.setInternalToggles(setOf("xmediator_allow_banner_disable_autorefresh"))
        // With the toggle set, the same zero values turn auto-refresh off.
        assertEquals(AutoRefreshTime.None, map(json).autoRefresh)
        // With the toggle set, nonzero values pass through as given.
        assertEquals(AutoRefreshTime.Enabled(5000, 7000), map("""{"waterfall_id":"w","entries":[],"auto_refresh_time":5000,"auto_refresh_interval":7000}""").autoRefresh)
    }
}
