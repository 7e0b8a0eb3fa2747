/*
 * Holds the prebid partner names in one field; setPartners replaces it whole and getPartners
 * returns it as is.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

class MemoryPrebidPartnerRepository : PrebidPartnerRepository {

    private var partners: List<String> = listOf()

    override fun setPartners(partners: List<String>) {
        this.partners = partners
    }

    override fun getPartners(): List<String> = partners

}
