/*
 * Loads a native ad for one waterfall instance. It passes the instance's params, the application
 * and the weak activity reference to the mediator's native loader. The Either that comes back is
 * returned as is, so any AdapterLoadError comes straight from that loader.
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

/**
 * Loads through loadNative with only request.params. The configuration's classname and name are
 * not used here.
 */
internal class NativeLoadStrategy : AdapterLoader {
    override suspend fun loadAdapter(
        mediator: MediationLoader,
        request: WaterfallAdapterConfiguration,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        // Left or Right is returned as produced; no retry and no error mapping happen here.
        return mediator.loadNative(request.params, application, activity)
    }
}
