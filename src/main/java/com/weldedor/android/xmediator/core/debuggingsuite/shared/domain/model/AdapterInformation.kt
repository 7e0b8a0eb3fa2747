package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/** Adapter classes that must be present for the mediator or network with this id to work. */
data class AdapterInformation(
    val id: String,
    val classnames: List<String>,
)
