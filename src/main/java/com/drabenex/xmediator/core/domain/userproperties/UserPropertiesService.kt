/*
 * UserPropertiesService exposes the user properties read-only. UserPropertiesRepository is the
 * only place that replaces them, and it tells the mediation networks when the user id changes.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetworks

/** Read access to the user properties the app set last. */
interface UserPropertiesService {
    val userProperties: UserProperties
}

/**
 * Holds the app's user properties; a new user id is passed on to the initialized networks.
 */
class UserPropertiesRepository(private val mediationNetworks: MediationNetworks) : UserPropertiesService {
    /**
     * Volatile so a replacement made on one thread is seen by readers on other threads. The setter
     * is private, so set is the only way to change it.
     */
    @Volatile
    var current: UserProperties = UserProperties()
        private set

    override val userProperties: UserProperties
        get() = current

    fun set(userProperties: UserProperties) {
        // Compared before current is replaced. A change to other fields with the same user id
        // updates no network.
        val userIdChanged = userProperties.userId != current.userId
        current = userProperties
        if (userIdChanged) {
            mediationNetworks.update(MediationAdapterConfiguration(userId = MediationAdapterProperty.Updated(userProperties.userId)))
        }
    }
}
