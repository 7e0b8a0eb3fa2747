/*
 * Gives Category a mintegral extension that always returns one shared instance.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of this network's adapter, as the APS adapter declares its own. */
private val logCategory = Category("NW-MINTEGRAL")
internal val Category.Companion.mintegral get() = logCategory
