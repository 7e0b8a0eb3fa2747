/*
 * Gives read access to the current state of SDK initialization.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationStatus

interface InitializationStatusProvider {
    fun getStatus(): InitializationStatus
}
