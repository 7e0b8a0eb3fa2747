/*
 * Turns a callback-style call into a suspend function. The callback receives a SafeContinuation to
 * resume with a value or exception. A toggle decides whether the call is started directly inside
 * suspendCancellableCoroutine or in a coroutine launched on the given context. If starting the
 * call throws, the suspended caller resumes with that exception.
 */
package com.drabenex.xmediator.core.utils

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend inline fun <T> wrapCallback(
    context: CoroutineContext,
    noinline unsafeCall: (SafeContinuation<T>) -> Unit,
): T = suspendCancellableCoroutine { actualContinuation ->
    when (XMediatorToggles.wrapCallbackV2) {
        true -> {
            runBlock(unsafeCall, actualContinuation)
        }

        false -> {
            CoroutineScope(context).launch {
                runBlock(unsafeCall, actualContinuation)
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun <T> runBlock(
    unsafeCall: (SafeContinuation<T>) -> Unit,
    actualContinuation: CancellableContinuation<T>,
) {
    try {
        // The unchecked casts let a single Any?-typed adapter serve every T, since values pass
        // through unchanged.
        val safeAdapter = SafeContinuationAdapter(actualContinuation as CancellableContinuation<Any?>)
        unsafeCall(safeAdapter as SafeContinuation<T>)
    } catch (e: Throwable) {
        if (actualContinuation.isActive) {
            safeCall { actualContinuation.resumeWithException(e) }
        }
    }
}
