package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** Minimum ads to keep loaded and the most the cache holds. */
data class CacheConfiguration(val size: Int, val capacity: Int)
