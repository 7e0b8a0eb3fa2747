/*
 * Coroutine exception handler for native ad work that logs each uncaught throwable at WARN through
 * the environment's ad-type logger instead of rethrowing it.
 */
package com.drabenex.xmediator.core.domain.native_;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class NativeExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final NativeEnvironment environment;

    /**
     * The coroutine context finds this handler by the key given here, so the caller decides which
     * key it is registered under.
     */
    public NativeExceptionHandler(CoroutineExceptionHandler.Key key, NativeEnvironment nativeEnvironment) {
        super(key);
        this.environment = nativeEnvironment;
    }

    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable throwable) {
        // The message is passed as a function, so its text is built only when invoked.
        this.environment.getAdTypeLogger().log(Level.WARN, new NativeExceptionMessage(throwable));
    }
}
