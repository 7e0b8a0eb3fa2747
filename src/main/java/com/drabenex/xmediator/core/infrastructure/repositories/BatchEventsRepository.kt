package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.infrastructure.api.BatchEventsApi

/** What sending a tracking batch needs. */
internal class BatchEventsRepository(val api: BatchEventsApi)
