/*
 * Watches the accelerometer for a shake and then puts a floating launch button on the activity
 * that is currently in front. The init block tracks the most recently resumed activity in a weak
 * reference, and start() overwrites that reference and registers the sensor listener. The listener
 * keeps the last strong reading and calls onShakeDetected. That call prepares the shared
 * repository, then picks one of two buttons, each of which launches its suite activity.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

internal class OneShakeDetector(
    private val application: Application,
    private val debuggingSuiteRepository: DebuggingSuiteRepository
) : GestureDetector {

    /**
     * Held weakly so a finished activity can still be collected; both the lifecycle callback and
     * start() overwrite it, and whichever ran last wins.
     */
    private var currentActivity: WeakReference<Activity?> = WeakReference(null)

    init {
        // Registered once per instance at construction, so every activity resumed after that
        // becomes the shake target; only onActivityResumed does anything.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override fun start(activityWeakReference: WeakReference<Activity?>) {
        XMediatorLogger.info(Category.debuggingSuite) { initializedMessage() }
        currentActivity = activityWeakReference
        // Readings come from the default accelerometer at SENSOR_DELAY_NORMAL; lastAcceleration
        // and lastSign live in the listener object, so each registration keeps its own state.
        val defaultSensor = with(application.getSystemService(Context.SENSOR_SERVICE) as SensorManager) {
            getDefaultSensor(Sensor.TYPE_ACCELEROMETER).also { accelerometer ->
                registerListener(object : SensorEventListener {
                    // Starts at standard gravity, below SHAKE_THRESHOLD, so the first strong
                    // reading can only arm the detector and never trigger it.
                    private var lastAcceleration = SensorManager.GRAVITY_EARTH
                    private var lastSign = 0
                    override fun onSensorChanged(event: SensorEvent?) {
                        event?.values?.let {
                            val (x, y, z) = event.values
                            // Gives 1 for positive x and -1 for negative x; for x of 0 the
                            // division is NaN, which toInt() turns into 0.
                            val sign = (x / abs(x)).toInt()
                            // Magnitude of the whole vector, gravity included; for example x=25,
                            // y=15, z=10 gives sqrt(950), about 30.8, just over the threshold.
                            val acceleration = sqrt(x * x + y * y + z * z)
                            // A shake is two strong movements in a row with the x direction flipped
                            if (acceleration > SHAKE_THRESHOLD && lastAcceleration > SHAKE_THRESHOLD && sign != lastSign) {
                                onShakeDetected()
                            }
                            // Only strong readings are remembered, so calm readings in between do
                            // not reset the pattern: magnitude 35 with positive x, then calm
                            // readings, then magnitude 32 with negative x still counts as a shake.
                            if (acceleration > SHAKE_THRESHOLD) {
                                lastSign = sign
                                lastAcceleration = acceleration
                            }
                        }
                    }

                    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
                }, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    private fun onShakeDetected() {
        XMediatorLogger.debug(Category.debuggingSuite) { gestureDetectedMessage() }
        // If the tracked activity has been collected, the gesture is only logged and nothing else
        // changes.
        currentActivity.get()?.let { activity ->
            DependencyContainer.debuggingSuiteRepository.init()
            DependencyContainer.debuggingSuiteRepository.setDebuggingSuiteOpened()
            if (debuggingSuiteRepository.isLoomitScope()) {
                activity.showLoomitButton()
            } else {
                activity.showDebuggingSuiteButton()
            }
        }
    }

    private fun Activity.showDebuggingSuiteButton() {
        FloatingButton().showIn(
            this,
            R.layout.com_weldedor_layout_button_debugger_x3m_launch,
            ::launchDebuggingSuite
        )
    }

    private fun Activity.showLoomitButton() {
        FloatingButton().showIn(
            this,
            R.layout.com_weldedor_layout_button_debugger_loomit_launch,
            ::launchLoomitSuite
        )
    }

    /**
     * Both launchers pass the application, not the activity holding the button, to launch.
     */
    private fun launchLoomitSuite() {
        LoomitDebuggingSuiteActivity.launch(this.application)
    }
    private fun launchDebuggingSuite() {
        DebuggingSuiteActivity.launch(this.application)
    }

    private companion object {
        /**
         * Compared against the vector magnitude in m/s², so about three times standard gravity.
         */
        private const val SHAKE_THRESHOLD = 30f

        private fun initializedMessage() = "Gesture detection initialized"

        private fun gestureDetectedMessage() = "Gesture detected, attempting to show button..."
    }
}
