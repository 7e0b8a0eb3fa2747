/*
 * Gives the logging Category type an inMobi entry that always returns one shared private instance.
 */
package com.drabenex.xmediator.mediation.inmobi.utils

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of this network's adapter, as the APS adapter declares its own. */
private val logCategory = Category("NW-INMOBI")
internal val Category.Companion.inMobi get() = logCategory
