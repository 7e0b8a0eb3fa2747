/*
 * Configures the ad SDK's global AdRegistration from an activity and a set of init params, and
 * keeps the application context and the chosen mediation target for other adapter code to read.
 * initialize takes a weak activity reference. If that reference has been cleared, it returns an
 * error and changes no state. Otherwise it stores the application context, registers the app id,
 * applies the logging and testing flags, and finally applies the per-target MRAID settings. Both
 * stored properties can only be written from inside this object, and targetMediation stays X3M
 * until setupMediation runs.
 */
package com.drabenex.xmediator.mediation.aps.adapter

import android.app.Activity
import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.aps.entities.ApsInitParams
import com.drabenex.xmediator.mediation.aps.entities.TargetMediation
import com.drabenex.xmediator.mediation.aps.utils.aps
import java.lang.ref.WeakReference

internal object ApsInitializer {

    /**
     * Stays null until initialize runs with a live activity, and holds the activity's application
     * context rather than the activity itself.
     */
    internal var applicationContext: Context? = null
        private set

    internal var targetMediation = TargetMediation.X3M
        private set

    /**
     * Reads the SDK's own flag, not any state kept in this object.
     */
    fun isInitialized(): Boolean = AdRegistration.isInitialized()

    private fun missingActivityError(): Either<AdapterLoadError, Unit> = error(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))

    /**
     * Records the target first, then changes MRAID options only for X3M and MAX; LEVELPLAY and
     * ADMOB leave whatever MRAID settings are already in place.
     */
    private fun setupMediation(targetMediation: TargetMediation) {
        this.targetMediation = targetMediation
        when (targetMediation) {
            TargetMediation.X3M -> AdRegistration.setMRAIDPolicy(MRAIDPolicy.AUTO_DETECT)
            TargetMediation.LEVELPLAY -> { /* preserve unchanged values */
            }
            TargetMediation.MAX -> {
                // For MAX, the supported MRAID versions are listed explicitly and the CUSTOM
                // policy is selected.
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            }
            TargetMediation.ADMOB -> { /* preserve unchanged values */
            }
        }
    }

    fun initialize(activity: WeakReference<Activity>, initParams: ApsInitParams): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(Category.aps) { "Initializing Aps" }

        // A cleared weak reference yields the MISSING_ACTIVITY request failure, and nothing is
        // stored or registered in that case.
        val activityInstance = activity.get() ?: return missingActivityError()

        this.applicationContext = activityInstance.applicationContext
        // The returned instance is discarded, so the call is made only for its registration effect
        // with the app id.
        AdRegistration.getInstance(initParams.appId, activityInstance)

        AdRegistration.enableLogging(initParams.verbose)
        AdRegistration.enableTesting(initParams.test)
        setupMediation(initParams.targetMediation)

        return success(Unit)
    }
}
