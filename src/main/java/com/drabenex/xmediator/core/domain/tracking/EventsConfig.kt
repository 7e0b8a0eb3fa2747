/*
 * Pairs optional sampling lists with the required batch settings for tracking events.
 */
package com.drabenex.xmediator.core.domain.tracking

data class EventsConfig(
    val sampling: EventsSampling?,
    val batch: BatchNotifierConfiguration,
)
