package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/**
 * Placement entity
 *
 * @property id Placement ID
 * @property name Placement Name
 */
data class Placement(
    val id: String,
    val name: String
)
