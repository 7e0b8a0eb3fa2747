package com.drabenex.xmediator.core.infrastructure.repositories

/**
 * The container's name for the data store the mapping service keeps the mappings in.
 */
internal typealias DataStoreAdInstanceSource = MediationNetworkMappingDataStoreRepository
