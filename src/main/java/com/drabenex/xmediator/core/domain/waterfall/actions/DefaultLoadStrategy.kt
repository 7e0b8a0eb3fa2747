/*
 * Implements AdapterLoader by handing the request params, the application and the weak activity
 * reference straight to the mediator's default load, and returns its result as is.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.MediationLoader
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

internal class DefaultLoadStrategy : AdapterLoader {
    override suspend fun loadAdapter(
        mediator: MediationLoader,
        request: WaterfallAdapterConfiguration,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        return mediator.loadDefault(request.params, application, activity)
    }
}

/**
 * App-open ads have no strategy of their own here: AppOpenLoader resolves to this default loader,
 * so they load through loadDefault.
 */
internal typealias AppOpenLoader = DefaultLoadStrategy
internal typealias NativeLoader = NativeLoadStrategy
