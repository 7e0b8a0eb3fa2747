/*
 * Adds a chartboost accessor to Category's companion so every adapter logs under one shared
 * category.
 */
package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of this network's adapter, as the APS adapter declares its own. */
private val logCategory = Category("NW-CHARTBOOST")
internal val Category.Companion.chartboost get() = logCategory
