/*
 * Gives Category a vungle extension that always returns one shared instance.
 */
package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of this network's adapter, as the APS adapter declares its own. */
private val logCategory = Category("NW-VUNGLE")
internal val Category.Companion.vungle get() = logCategory
