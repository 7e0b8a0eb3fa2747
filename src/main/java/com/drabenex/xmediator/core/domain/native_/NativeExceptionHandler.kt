/*
 * When installed in a coroutine context, it receives failures that reach the exception handler and
 * sends them to the ad type logger as WARN messages.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.utils.logging.Level
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine context element that turns uncaught coroutine failures into warnings instead of
 * letting them propagate.
 */
internal class NativeExceptionHandler(private val nativeEnvironment: NativeEnvironment) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * Only logs; nothing is rethrown from here.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        nativeEnvironment.adTypeLogger.log(Level.WARN, NativeExceptionMessage(exception))
    }
}
