package com.drabenex.xmediator.core.domain.initialization.entities

/** A network the backend enables for this app: its adapter class and init parameters. */
data class AdapterConfig(
    val id: String,
    val name: String,
    val classname: String,
    val parameters: Map<String, Any>,
    val mode: AdapterMode? = null,
)
