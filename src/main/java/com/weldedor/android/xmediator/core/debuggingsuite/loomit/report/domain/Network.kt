/*
 * A network model and the repository contract that saves and lists networks; save takes the full
 * list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

/** A partner network with its consent vendor ids, when it has them. */
data class Network(
    val id: String,
    val name: String,
    val tcfVendorId: Int?,
    val acVendorId: Int?,
)

interface NetworkRepository {
    fun list(): List<Network>
    fun save(networks: List<Network>)
}
