/*
 * Drives VisibilityTimer on the virtual time of kotlinx-coroutines-test while toggling a
 * visibility StateFlow. It checks that only visible time counts toward the delay and that the
 * callback fires once.
 */
package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VisibilityTimerTest {

    /** Banner's auto refresh timer: only the time the banner is on screen counts toward the delay. */
    @Test
    fun refreshFiresAfterVisibleTimeOnlyAndStopsAfterwards() = runTest {
        val visible = MutableStateFlow(true)
        var fired = 0
        val timer = VisibilityTimer(Job() + StandardTestDispatcher(testScheduler), "NewAutorefresh", "uuid", visible)
        timer.callback = { fired++ }
        timer.start(1000)

        // 700 of the 1000 ms pass while visible. The hidden 10 s that follow add nothing, leaving
        // 300 ms.
        testScheduler.advanceTimeBy(700)
        visible.value = false
        testScheduler.advanceTimeBy(10_000)
        assertEquals(0, fired)

        visible.value = true
        testScheduler.advanceTimeBy(300)
        assertEquals(0, fired)
        // The 300 ms above bring the visible total to 1000 without a fire being asserted yet; the
        // extra 200 ms lets the timer's scheduled work run.
        testScheduler.advanceTimeBy(200)
        assertEquals(1, fired)
        assertTrue(timer.completed)

        // Hiding and showing after completion must not restart the timer.
        visible.value = false
        visible.value = true
        testScheduler.advanceTimeBy(5_000)
        assertEquals(1, fired)
    }
}
