/*
 * Checks how EcpmCalculator reads a price out of ad objects it knows only by their shape. The test
 * builds small classes with the field names the calculator looks for. It then runs the list-path
 * route, the fullscreen switch and the recursive search over them.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EcpmCalculatorTest {
    /** Shaped like the SDK's price object: precision codes a/b, price d in thousandths, currency beside it. */
    private class Price(val a: Int, val b: Int, val d: Long, val currency: String = "USD")
    private class Response(val ae: Price)
    private class Ad(val responses: ArrayList<Response>)

    /**
     * Every calculator here logs through a default-category AdLogger with null arguments and
     * passes true as its fourth argument; only the three named switches vary.
     */
    private fun calculator(minimumPositive: Boolean = false, fullscreen: Boolean = true, longFieldSearch: Boolean = false) =
        EcpmCalculator(AdLogger(GoogleAdsCategories.defaultCategory, null, null, null), minimumPositive, fullscreen, true, longFieldSearch)

    @Test
    fun `reads the price beside the ad's response and divides it by 1000`() {
        val ad = Ad(arrayListOf(Response(Price(3, 1, 2500))))
        /**
         * Price(3, 1, 2500) gives 2500 / 1000 = 2.5, together with the labels the calculator gives
         * to precision codes 3 and 1.
         */
        assertEquals(EcpmEstimate(2.5f, listOf("precise", "estimated")), calculator().estimateFromListPath(ad, listOf("responses")))
        // A zero price is lifted to 0.001 only when minimum-positive is on.
        val free = Ad(arrayListOf(Response(Price(1, 1, 0))))
        assertEquals(0.0f, calculator().estimateFromListPath(free, listOf("responses"))?.ecpm)
        assertEquals(0.001f, calculator(minimumPositive = true).estimateFromListPath(free, listOf("responses"))?.ecpm)
        // An unreadable path gives no estimate instead of throwing; a disabled route gives none either.
        assertNull(calculator().estimateFromListPath(ad, listOf("missing")))
        assertNull(calculator(fullscreen = false).estimateInterstitial(null))
        // The exhaustive search finds the "USD" currency and reads the price and precision beside it (price by name or as the single long field).
        val info = Response(Price(2, 9, 1500))
        /**
         * The search starts from an empty set; 1500 thousandths give 1.5, and codes 2 and 9 give
         * the labels "provided" and "unknown".
         */
        assertEquals(EcpmEstimate(1.5f, listOf("provided", "unknown")), calculator().searchPriceRecursive(info, linkedSetOf()))
        assertEquals(EcpmEstimate(1.5f, listOf("provided", "unknown")), calculator(longFieldSearch = true).searchPriceRecursive(info, linkedSetOf()))
    }
}
