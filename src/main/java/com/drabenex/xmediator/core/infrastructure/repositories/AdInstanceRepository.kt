package com.drabenex.xmediator.core.infrastructure.repositories

// Ad instances stored across launches, keyed by placement.
class AdInstanceRepository(private val source: DataStoreAdInstanceSource) {

    suspend fun <T> get(placementId: String, type: Class<T>): T? = source.read(KEY_PREFIX + placementId, type)

    suspend fun save(placementId: String, instance: Any) = source.write(KEY_PREFIX + placementId, instance)

    private companion object {
        const val KEY_PREFIX = "ad_instance_"
    }
}
