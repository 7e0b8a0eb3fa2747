/*
 * Turns an adapter class name into a live InitializableNetwork, reporting every failure as an
 * Either error instead of throwing.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Instantiates a network adapter by fully qualified class name through reflection, so the adapter
 * only has to be on the classpath, not referenced at compile time.
 */
internal class ReflectionAdapterFactory {
    fun loadAdapter(adapterClassName: String): Either<AdapterLoadError, InitializableNetwork> = try {
        // Needs a public no-argument constructor. A missing class, a failing constructor and a
        // class that is not an InitializableNetwork all end in the catch below.
        success(Class.forName(adapterClassName).newInstance() as InitializableNetwork)
    } catch (ex: Exception) {
        XMediatorLogger.error { reflectionErrorMessage(ex) }
        // Every cause collapses to InvalidClassname; only the log line keeps the exception
        // message.
        error(AdapterLoadError.InvalidClassname)
    }

    private companion object {
        fun reflectionErrorMessage(ex: Exception) = "(Reflection) exception: ${ex.message}"
    }
}
