/*
 * Wraps nullable backend fields in accessors. networkNames turns a missing map into an empty one.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

/** The mediation an instance belongs to, and how the backend renames its networks. */
data class InstanceInitializationInfo(val name: String?, val networks: Map<String, String>?) {
    val networkNames: Map<String, String> get() = networks.orEmpty()
    val mediation: String? get() = name
}
