/*
 * Starts initialization for an activity, app id and settings, and exposes the current
 * initialization status. It reports through two Kotlin callbacks, one taking the init result and
 * one the mediation result.
 */
package com.drabenex.xmediator.core.domain.initialization;

import android.app.Activity;

import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.MediationResult;
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface InitializationManager {

    InitializationStatus getConfig();

    void initialize(Activity activity, String appID, InitSettings initSettings,
                    Function1<? super InitResult, Unit> initResult, Function1<? super MediationResult, Unit> mediationResult);
}
