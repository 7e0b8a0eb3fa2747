/*
 * Separates "no change" from a change to any value, including Updated(null). Unchanged is one
 * shared object with a readable toString.
 */
package com.drabenex.xmediator.core.domain.mediation

/** A setting passed to adapters: Unchanged since the last update, or Updated with its new value. */
sealed class MediationAdapterProperty<out T> {
    object Unchanged : MediationAdapterProperty<Nothing>() {
        override fun toString(): String = "Unchanged"
    }

    data class Updated<out T>(val value: T) : MediationAdapterProperty<T>()
}
