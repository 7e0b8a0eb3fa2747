/*
 * One shared logging Category, so error-tracking messages can be filtered by a single tag.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain

import com.drabenex.xmediator.core.utils.logging.Category

/** Log tag of error tracking. */
internal object ErrorTrackingTags {
    val ERROR_TRACKING = Category("ERROR-TRACKING")
}
