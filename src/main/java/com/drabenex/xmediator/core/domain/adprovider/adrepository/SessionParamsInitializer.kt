package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository

class SessionParamsInitializer {
    init {
        // only touches the session params repository
        InitRepository
    }
}

// The same initializer, under the name the placement checker and DependencyContainer use.
typealias IsAdRepositoryPlacement = SessionParamsInitializer
