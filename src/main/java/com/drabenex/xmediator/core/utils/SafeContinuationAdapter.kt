/*
 * Wraps a CancellableContinuation so that late or repeated resumes are skipped and exceptions from
 * resuming are logged rather than thrown.
 */
package com.drabenex.xmediator.core.utils

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class SafeContinuationAdapter(
    private val continuation: CancellableContinuation<Any?>,
) : SafeContinuation<Any?> {
    override fun resume(value: Any?) {
        // isActive is false once the continuation is cancelled or already resumed, so a second
        // callback does nothing instead of failing.
        if (continuation.isActive) {
            safeCall { continuation.resume(value) }
        }
    }

    override fun resumeWithException(throwable: Throwable) {
        if (continuation.isActive) {
            safeCall { continuation.resumeWithException(throwable) }
        }
    }
}
