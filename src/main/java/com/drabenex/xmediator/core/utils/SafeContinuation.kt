/*
 * Suspension handle that callback code completes with either a value or a throwable.
 */
package com.drabenex.xmediator.core.utils

/**
 * Continuation handed to callback-based code by wrapCallback; see SafeContinuationAdapter.
 */
interface SafeContinuation<in T> {
    fun resume(value: T)

    fun resumeWithException(throwable: Throwable)
}
