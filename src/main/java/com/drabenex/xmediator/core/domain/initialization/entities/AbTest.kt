package com.drabenex.xmediator.core.domain.initialization.entities

/** An A/B test the backend put this user in. */
data class AbTest(val id: Long, val type: String, val name: String, val group: String)
