/*
 * Exposes the initialization status by reading it from the shared DependencyContainer on every
 * call. No copy is kept here.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationStatus

/** Reads the status off the SDK's initializer, which keeps the state of every attempt. */
class InitializationStatusHolder : InitializationStatusProvider {
    override fun getStatus(): InitializationStatus = DependencyContainer.initState.getConfig()
}
