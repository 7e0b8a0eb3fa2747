/*
 * Gives Category a unity extension that always returns one shared instance.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of this network's adapter, as the APS adapter declares its own. */
private val logCategory = Category("NW-UNITY")
internal val Category.Companion.unity get() = logCategory
