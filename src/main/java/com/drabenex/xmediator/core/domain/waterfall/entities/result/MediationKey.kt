/*
 * Wraps a mediation name in its own type; as a data class, two keys are equal when their values
 * are equal.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

/** Mediation an instance is served through, e.g. "x3m" for the SDK's own waterfall. */
data class MediationKey(val value: String) {
    companion object {
        val X3M = MediationKey("x3m")
    }
}
