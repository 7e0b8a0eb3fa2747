/*
 * Log categories for the purchase area. Each getter builds a new Category on every access.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.utils.logging.Category

/** Log tags of purchase tracking, notification and storage. */
internal val Category.Companion.purchase: Category get() = Category("PURCHASE")
internal val Category.Companion.purchases: Category get() = Category("PURCHASES")
internal val Category.Companion.purchasesRepository: Category get() = Category("PURCHASES-REPO")
