/*
 * Contract for storing the bidding partner names and reading them back.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

/** Names of the bidding partners of the last initialization. */
interface PrebidPartnerRepository {
    fun setPartners(partners: List<String>)
    fun getPartners(): List<String>
}
