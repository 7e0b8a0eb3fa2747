/*
 * Immutable batch settings: trigger event types, a size limit, an idle limit in milliseconds and a
 * ban flag.
 */
package com.drabenex.xmediator.core.domain.tracking

data class BatchNotifierConfiguration(
    val triggers: List<TrackingEventType>,
    val maxSize: Int,
    val maxIdleMillis: Long,
    val ignoreBanTriggers: Boolean,
)
