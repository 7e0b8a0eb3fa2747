package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.infrastructure.repositories.InitRepository

internal class SessionParamsInitializer {
    init {
        // only touches the session params repository
        InitRepository
    }
}
