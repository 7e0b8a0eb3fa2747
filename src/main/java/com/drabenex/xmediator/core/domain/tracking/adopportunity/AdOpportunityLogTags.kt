/*
 * Declares log categories for ad opportunity tracking and for the loaded ad registry; each access
 * builds a new Category.
 */
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.utils.logging.Category

/** Log tags of ad opportunity tracking. */
internal val Category.Companion.adOpportunity: Category get() = Category("AD-OPPORTUNITY")
internal val Category.Companion.loadedAdObjectsRegistry: Category get() = Category("LOADED-AD-OBJECTS")
