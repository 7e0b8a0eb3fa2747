/*
 * Tracks the user session from process lifecycle events. The session getter derives active time
 * from the start date minus the time spent in the background. onStop marks the start of a
 * background period. onStart either adds that gap to the background total or, when the gap exceeds
 * the timeout, starts a new session and notifies the observers. Observers sit in a copy-on-write
 * list, so they can be added during a notification.
 */
package com.drabenex.xmediator.core.domain.initialization

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfoFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A new session starts when the app comes back to the foreground after more than the session
 * timeout in the background; the observers are then told. Time in the background is not active.
 */
class SessionManager(
    private val sessionInfoFactory: SessionInfoFactory,
    dispatchers: CoroutineDispatchers
) : SessionIdProvider, DefaultLifecycleObserver {

    private val timeProvider = sessionInfoFactory.timeProvider
    /**
     * Defaults to 30 minutes until setSessionTimeout changes it. All times are in ms.
     */
    private var sessionTimeout = DEFAULT_SESSION_TIMEOUT_MILLIS
    private var id = sessionInfoFactory.uuidGenerator.generate()
    private var startDate = timeProvider.now()
    private var backgroundDuration = 0L
    /**
     * Non-null only between onStop and the next onStart.
     */
    private var backgroundedAt: Long? = null
    override val sessionChangeObservers: MutableList<InitCallback> = CopyOnWriteArrayList()

    init {
        // Lifecycle observers must be added on the main thread.
        CoroutineScope(dispatchers.main).launch {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@SessionManager)
        }
    }

    override val session: SessionInfo
        get() {
            val now = timeProvider.now()
            // Example: a session started at 0, read at 100 s, with 20 s of past background and 10
            // s of current background, gives 70 s active and 100 s total.
            val totalDuration = now - startDate
            val currentBackground = backgroundedAt?.let { now - it } ?: 0L
            return SessionInfo(id, startDate, totalDuration - backgroundDuration - currentBackground, totalDuration)
        }

    override fun setSessionTimeout(sessionTimeout: Long) {
        this.sessionTimeout = sessionTimeout
    }

    override fun onStop(owner: LifecycleOwner) {
        backgroundedAt = timeProvider.now()
    }

    override fun onStart(owner: LifecycleOwner) {
        // An onStart without a preceding onStop, such as the first one after registration, changes
        // nothing.
        val since = backgroundedAt ?: return
        backgroundedAt = null
        val now = timeProvider.now()
        // With the default timeout, a 31-minute gap starts a new session and a 29-minute gap only
        // adds to the background time. No reset happens while the toggle disables it.
        if (now - since > sessionTimeout && !XMediatorToggles.clientSessionResetDisabled) {
            id = sessionInfoFactory.uuidGenerator.generate()
            startDate = now
            backgroundDuration = 0L
            sessionChangeObservers.forEach { it.onComplete() }
        } else {
            backgroundDuration += now - since
        }
    }

    private companion object {
        const val DEFAULT_SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L
    }
}
