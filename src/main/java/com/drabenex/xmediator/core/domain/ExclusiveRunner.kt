/*
 * Declares a single suspend entry point that takes a name and a block; implementations supply the
 * exclusion.
 */
package com.drabenex.xmediator.core.domain

/** Runs suspend blocks so that no two of them overlap. */
interface ExclusiveRunner {
    suspend fun runExclusive(name: String, function: suspend () -> Unit)
}
