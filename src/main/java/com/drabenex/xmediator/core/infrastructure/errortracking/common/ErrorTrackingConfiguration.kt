package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.infrastructure.errortracking.common.repository.ErrorTrackingStateRepository

/**
 * Tells the crash handler and the ANR detector which errors they record, and for which component.
 */
internal class ErrorTrackingConfiguration(private val stateRepository: ErrorTrackingStateRepository) {

    /**
     * The first rule whose packages the error's stack passes through; null for an error that is
     * not the SDK's, which is not recorded.
     */
    fun ruleFor(throwable: Throwable): ErrorRule? = stateRepository.rules.firstOrNull { it.matches(throwable) }
}
