/*
 * Checks the extension functions that turn an APS slot number into a CPM and a tag string into its
 * slot number, for banner, interstitial and video slots.
 */
package com.drabenex.xmediator.mediation.aps.conversion

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SlotToCpmConversionsTest {

    @Test
    fun bannerTiersChainAndOutOfRangeIsNull() {
        assertEquals("2.50", 250L.bannerSlotToCpm().toString())
        assertEquals("8.00", 400L.bannerSlotToCpm().toString())
        assertEquals("20.00", 424L.bannerSlotToCpm().toString())
        assertEquals("35.00", 439L.bannerSlotToCpm().toString())
        // One past the last banner tier (439), the conversion gives null rather than the top CPM.
        assertNull(440L.bannerSlotToCpm())
    }

    @Test
    fun interstitialAndVideoTiers() {
        assertEquals("5.00", 100L.interstitialSlotToCpm().toString())
        assertEquals("60.00", 245L.interstitialSlotToCpm().toString())
        assertNull(246L.interstitialSlotToCpm())
        assertEquals("20.00", 80L.videoSlotToCpm().toString())
        assertEquals("60.00", 130L.videoSlotToCpm().toString())
        assertNull(131L.videoSlotToCpm())
    }

    @Test
    fun tagsGiveTheirSlots() {
        assertEquals(250L, "amzn_m320x50p250".bannerTagToSlot())
        assertEquals(120L, "mFSp120".interstitialTagToSlot())
        assertEquals(90L, "x_mVp90".videoTagToSlot())
        // A tag that ends without digits gives no slot.
        assertNull("mVp".videoTagToSlot())
    }
}
