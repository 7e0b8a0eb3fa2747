/*
 * Wraps a phase name in a value type that compares by name.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

data class Phase(val name: String)
