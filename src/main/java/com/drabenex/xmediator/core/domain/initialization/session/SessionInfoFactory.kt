/*
 * Holds the dependencies for creating a session: the given UuidGenerator, exposed only through its
 * UuidProvider type, and a DefaultTimeProvider that each factory builds for itself. It declares no
 * creation method.
 */
package com.drabenex.xmediator.core.domain.initialization.session

import com.drabenex.xmediator.core.domain.core.DefaultTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UuidProvider

class SessionInfoFactory(
    uuidGenerator: UuidGenerator,
) {

    val uuidGenerator: UuidProvider = uuidGenerator
    val timeProvider: TimeProvider = DefaultTimeProvider()
}
