/*
 * Holds the fixed ErrorRule.rules list in its given order, so matching tries core before adapter.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

/**
 * The error rules in effect: the SDK components an error can be attributed to.
 */
internal class ErrorTrackingStateRepository {
    val rules: List<ErrorRule> = ErrorRule.rules
}
