package com.drabenex.xmediator.core.infrastructure.repositories

/**
 * The container's name for the mapping service: the ad instances' networks, kept across launches.
 */
internal typealias AdInstanceRepository = MediationNetworkMappingService
