/*
 * Feeds event sequences to RewardedStateMachine and checks which events it rejects and the state
 * it ends in, plus how two internal toggles relax it or skip it. Each machine's four rejection
 * callbacks append a tag to calls. The fire helper either applies a transition or reports the
 * rejection, so each test puts events in and reads back tags and the final state.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.Destroy
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.Dismissed
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.FailedToShow
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.Fill
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.Load
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.NoFill
import com.drabenex.xmediator.core.domain.rewarded.states.RewardedEvent.Show
import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedStateMachineTest {
    /**
     * Every machine in a test appends to this one list, so an expected list joins all their
     * rejections in firing order. JUnit gives each test a fresh instance, so the list starts
     * empty.
     */
    private val calls = mutableListOf<String>()

    /**
     * In the traces below, Show before any Load gives notRequested and Show while loading gives
     * loading. Load after a fill or after the ad ended gives loadUsed, and Show after the ad ended
     * gives showUsed.
     */
    private fun machine() = RewardedStateMachine(
        { calls += "loadUsed" }, { calls += "showUsed" }, { calls += "notRequested" }, { calls += "loading" },
    )

    /** Feeds events the way FullscreenAdController does: take the transition, or report the rejection. */
    private fun RewardedStateMachine.fire(vararg events: RewardedEvent) = events.forEach { e ->
        with(stateMachine) { state.nextState(e)?.also { state = it } ?: onUnexpectedEvent(state, e) }
    }

    /**
     * The toggles sit in a global object, so without this reset they would still be set in the
     * next test.
     */
    @After
    fun resetToggles() = XMediatorToggles.setInternalToggles(emptySet())

    @Test
    fun loadShowDismissLifecycleRejectsOutOfOrderCalls() {
        val m = machine()
        m.fire(Show, Load, Show)
        assertEquals(listOf("notRequested", "loading"), calls)
        m.fire(Fill)
        assertTrue(m.isInState(FirstShowTransition))
        // Load after the fill is rejected and Show and Dismissed are taken. The later Show is
        // rejected, and so are the Load before Destroy and the Load after it.
        m.fire(Load, Show, Dismissed, Show, Load, Destroy, Load)
        assertEquals(listOf("notRequested", "loading", "loadUsed", "showUsed", "loadUsed", "loadUsed"), calls)
        assertFalse(m.isInState(IdleTransition, DismissTransition, FirstShowTransition))
    }

    @Test
    fun noFillAndFailedShowEndTheAd() {
        val noFill = machine()
        noFill.fire(Load, NoFill, Load, Show)
        val failedShow = machine()
        failedShow.fire(Load, Fill, Show, FailedToShow, Show, Load)
        assertEquals(listOf("loadUsed", "showUsed", "showUsed", "loadUsed"), calls)
        assertTrue(failedShow.isInState(ExpiredState))
    }

    @Test
    fun togglesRelaxOrBypassTheMachine() {
        XMediatorToggles.setInternalToggles(setOf("xmediator_fullscreen_relaxed_state_machine_enabled"))
        val relaxed = machine()
        relaxed.fire(Load, Fill, Load)
        assertEquals(emptyList<String>(), calls)
        assertTrue(relaxed.isInState(FirstShowTransition))

        XMediatorToggles.setInternalToggles(setOf("fullscreen_bypass_state_machine"))
        val bypassed = machine()
        assertTrue(bypassed.stateMachine.isBypassed && bypassed.isInState(ExpiredState))
    }
}
