/*
 * Runs the success handling while holding the loader's semaphore, so it never interleaves with any
 * other code guarded by that same semaphore.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

internal class ResolveSuccessCoroutine(
    private val resolver: WaterfallAdLoader,
    private val successResult: LoadResult2.Success,
) {
    suspend fun resolve() {
        resolver.semaphore.runExclusive("") {
            ResolveSuccessBlock(
                resolver = resolver,
                successResult = successResult
            ).execute()
        }
    }
}
