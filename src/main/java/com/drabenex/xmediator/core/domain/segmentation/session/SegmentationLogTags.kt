/*
 * Provides the SEGMENTATION log category and two shortcuts that log with it through
 * XMediatorLogger. Messages are lambdas, so their text is built only when invoked.
 */
package com.drabenex.xmediator.core.domain.segmentation.session

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Log tag and helpers of session segmentation. */
internal val Category.Companion.segmentation: Category get() = Category("SEGMENTATION")

internal fun logInfo(message: () -> String) = XMediatorLogger.info(Category.segmentation, message)

internal fun logDebug(message: () -> String) = XMediatorLogger.debug(Category.segmentation, message)
