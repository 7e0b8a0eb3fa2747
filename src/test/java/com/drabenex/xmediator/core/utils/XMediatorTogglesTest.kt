/*
 * Checks how XMediatorToggles turns raw toggle strings into answers: per-network SDK impression
 * tracking for banners and fullscreen ads, and logger category levels built from remote_category
 * and remote_level entries. Both toggle sets are global, so both are cleared after each test.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class XMediatorTogglesTest {

    @After
    fun reset() {
        XMediatorToggles.setToggles(emptySet())
        XMediatorToggles.setInternalToggles(emptySet())
    }

    @Test
    fun networkImpressionTogglesIgnoreCaseAndDisableWins() {
        XMediatorToggles.setInternalToggles(
            setOf("xmediator_all_networks_sdk_banner_impression_enabled", "xmediator_admob_sdk_banner_impression_disabled",
                "xmediator_vungle_sdk_fullscreen_impression_enabled")
        )
        // The all-networks toggle turns banner tracking on for any network, but a network's own
        // disabled toggle overrides it, even when the name is given in mixed case. Fullscreen has
        // no all-networks toggle here.
        assertTrue(XMediatorToggles.trackNetworkSdkBannerImpressionEnabled("Unity"))
        assertFalse(XMediatorToggles.trackNetworkSdkBannerImpressionEnabled("AdMob"))
        assertTrue(XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled("Vungle"))
        assertFalse(XMediatorToggles.trackNetworkSdkFullscreenImpressionEnabled("Unity"))
        // A null network name gives false.
        assertFalse(XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(null))
    }

    @Test
    fun loggerCategoriesTakeTheMostVerboseRemoteLevel() {
        XMediatorToggles.setInternalToggles(setOf("remote_category_network", "remote_level_bogus"))
        // A category with no recognized level gives no entries at all.
        assertEquals(emptyMap<Category, Level>(), XMediatorToggles.extractLoggerCategories())

        XMediatorToggles.setInternalToggles(setOf("remote_level_warn", "remote_level_debug", "remote_category_network"))
        // Categories from the public set get the same level as those from the internal set.
        XMediatorToggles.setToggles(setOf("remote_category_ads"))
        // Of warn and debug, the more verbose debug applies to every category.
        assertEquals(
            mapOf(Category("network") to Level.DEBUG, Category("ads") to Level.DEBUG),
            XMediatorToggles.extractLoggerCategories()
        )
    }
}
