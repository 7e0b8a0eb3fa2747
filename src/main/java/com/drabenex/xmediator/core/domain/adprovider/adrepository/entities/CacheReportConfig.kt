package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/** Which cached entries a cache report lists: null names or limits mean no filter. */
data class CacheReportConfig(
    val names: List<String>?,
    val phases: List<String>,
    val perEntryLimit: Int?,
    val totalLimit: Int?,
)
