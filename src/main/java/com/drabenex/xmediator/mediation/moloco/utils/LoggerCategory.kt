/*
 * Gives Category a moloco extension that always returns one shared instance.
 */
package com.drabenex.xmediator.mediation.moloco.utils

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of this network's adapter, as the APS adapter declares its own. */
private val logCategory = Category("NW-MOLOCO")
internal val Category.Companion.moloco get() = logCategory
