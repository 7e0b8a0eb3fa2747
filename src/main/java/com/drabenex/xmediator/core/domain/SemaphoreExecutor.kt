/*
 * Runs suspend functions one at a time through a single-permit semaphore, so a second caller
 * suspends until the first finishes. Each run logs its acquire and release, and logs any error.
 * Errors other than cancellation are swallowed, so the caller never sees them.
 */
package com.drabenex.xmediator.core.domain

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.sync.Semaphore

class SemaphoreExecutor : ExclusiveRunner {

    private val semaphore = Semaphore(1)

    override suspend fun runExclusive(
        name: String,
        function: suspend () -> Unit,
    ) {
        DomainLogger.log(name = "$name(semaphore)") { describeAcquire(function) }
        // Acquire sits outside the try, so a caller cancelled while waiting never reaches the
        // finally and never releases a permit it does not hold.
        semaphore.acquire()
        try {
            function()
        } catch (e: Throwable) {
            DomainLogger.logError(name = "$name(semaphore)") { describeError(function, e) }
            // A cancelled caller stays cancelled; any other error is logged and dropped.
            if (e is CancellationException) throw e
        } finally {
            DomainLogger.log(name = "$name(semaphore)") { describeRelease(function) }
            // The finally returns the permit on success, on a swallowed error and on rethrown
            // cancellation. Otherwise every later caller would wait forever.
            semaphore.release()
        }
    }

    private companion object {
        private fun SemaphoreExecutor.describeAcquire(function: suspend () -> Unit) =
            "acquire ${function.hashCode()} with ${semaphore.availablePermits} of 1 permits"

        private fun SemaphoreExecutor.describeRelease(function: suspend () -> Unit) =
            "release ${function.hashCode()} with ${semaphore.availablePermits} of 1 permits"

        private fun describeError(function: suspend () -> Unit, e: Throwable) =
            "error executing ${function.hashCode()}: ${e.message}"
    }

}
