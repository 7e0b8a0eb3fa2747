/*
 * Loads one waterfall adapter as a Kotlin suspend call. It takes the mediation loader, the
 * adapter's waterfall configuration, the application and an activity reference, and resumes with
 * an Either that holds an AdapterLoadError or a Loadable.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import android.app.Activity;
import android.app.Application;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.MediationLoader;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration;

import java.lang.ref.WeakReference;

import kotlin.coroutines.Continuation;

public interface AdapterLoader {

    /**
     * The activity is held only weakly, so by the time the loader uses it, get() on the reference
     * may return null.
     */
    public abstract Object loadAdapter(MediationLoader mediation, WaterfallAdapterConfiguration waterfallAdapterConfiguration, Application application, WeakReference<Activity> weakReference, Continuation<? super Either<? extends AdapterLoadError, ? extends Loadable>> continuation);
}
