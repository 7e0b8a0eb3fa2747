/*
 * A single OkHttp interceptor that runs a changeable list of inner interceptors as a nested chain.
 * Each Step hands on to the next index. Once the list ends, the real chain proceeds with whatever
 * request the inner interceptors produced.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * The one interceptor the shared client holds; the interceptors added to it later run in the
 * order they were added.
 */
object CompositeInterceptor : Interceptor {
    /**
     * CopyOnWriteArrayList lets add and register run while requests are iterating the list,
     * without locks.
     */
    private val interceptors = CopyOnWriteArrayList<Interceptor>()

    fun add(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    /** Registering a type drops the interceptors of that type added before. */
    fun register(type: KClass<out Interceptor>) {
        // This overload only removes interceptors; adding one goes through the other overload or
        // add.
        interceptors.removeAll { type.isInstance(it) }
    }

    fun register(interceptor: Interceptor) = add(interceptor)

    override fun intercept(chain: Interceptor.Chain): Response = proceed(chain, chain.request(), 0)

    /**
     * Past the last index getOrNull gives null, so the request goes to the real chain. With no
     * interceptors this happens at once.
     */
    private fun proceed(chain: Interceptor.Chain, request: Request, index: Int): Response =
        interceptors.getOrNull(index)?.intercept(Step(chain, request, index)) ?: chain.proceed(request)

    private class Step(
        private val chain: Interceptor.Chain,
        private val request: Request,
        private val index: Int
    ) : Interceptor.Chain by chain {
        override fun request(): Request = request

        // Each Step forwards all other calls to the outer chain by delegation. It overrides only
        // request and proceed, so every inner interceptor sees the request rewritten by the one
        // before it.
        override fun proceed(request: Request): Response = proceed(chain, request, index + 1)
    }
}
