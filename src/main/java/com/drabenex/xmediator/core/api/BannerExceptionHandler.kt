/*
 * Logs the full stack trace of an uncaught coroutine exception under the banner category instead
 * of rethrowing it.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.banner
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Uses the CoroutineExceptionHandler key, so adding this element to a coroutine context replaces
 * any other exception handler already in it.
 */
class BannerExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        XMediatorLogger.error(Category.banner) {
            exception.stackTraceToString()
        }
    }
}
