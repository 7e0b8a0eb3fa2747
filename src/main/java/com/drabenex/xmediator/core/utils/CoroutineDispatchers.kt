package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatchers used by the SDK, held in one place so they can be swapped in tests. */
class CoroutineDispatchers(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val io: CoroutineDispatcher = Dispatchers.IO,
    val background: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * The dispatcher banners run on: the main one.
     */
    val dispatcher: CoroutineDispatcher get() = main
}
