/*
 * Grants the shared SDK to the first initializer class that asks and refuses every other class
 * afterwards.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** IronSource and LevelPlay share one SDK: the first initializer to start it owns it; others are refused. */
object IronSourceSdkInitChecker {
    private var owner: Class<*>? = null

    @Synchronized
    fun checkInit(initializer: Class<*>): Either<AdapterLoadError, Unit> {
        // The first caller is stored as owner. Example: class A then class B gives B
        // ReInitialization, while A asking again still succeeds.
        val current = owner ?: initializer.also { owner = it }
        return if (current == initializer) success(Unit) else error(AdapterLoadError.ReInitialization)
    }
}
