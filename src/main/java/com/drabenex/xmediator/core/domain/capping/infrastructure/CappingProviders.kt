/*
 * Holds the time provider, the session id provider and the rolling-window limit provider together
 * as three read-only properties supplied at construction.
 */
package com.drabenex.xmediator.core.domain.capping.infrastructure

import com.drabenex.xmediator.core.domain.capping.infrastructure.repository.RollingWindowLimitProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionIdProvider

class CappingProviders(
    val timeProvider: TimeProvider,
    val sessionIdProvider: SessionIdProvider,
    val rollingWindowLimitProvider: RollingWindowLimitProvider,
)
