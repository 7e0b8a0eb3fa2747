package com.drabenex.xmediator.core.domain.waterfall.instancecaching

/** An instance dropped from the cache, reported with the eCPM it lost against. */
data class CachedInstance(val id: String, val lossEcpm: Float, val notifyParams: Map<String, Any>?)
