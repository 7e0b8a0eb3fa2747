/*
 * Keeps the most recently resumed activity in a process-wide object. It always holds a weak
 * reference and, when a toggle is set, a strong one too. registerWith installs the lifecycle
 * callbacks only once and also sets the given activity as top.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/** Tracks the activity in front; registered once with the application of the first activity given. */
object TopActivitiesLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * compareAndSet on this flag makes registration happen only once, even when calls overlap.
     */
    private val registered = AtomicBoolean(false)
    private var weakTopActivity: WeakReference<Activity> = WeakReference(null)
    private var strongTopActivity: Activity? = null

    /**
     * The strong reference wins when it is set; otherwise the weak one is used, which may already
     * be cleared.
     */
    val topActivity: Activity?
        get() = strongTopActivity ?: weakTopActivity.get()

    fun registerWith(activity: Activity) {
        if (registered.compareAndSet(false, true)) {
            activity.application.registerActivityLifecycleCallbacks(this)
        }
        setTop(activity)
    }

    private fun setTop(activity: Activity) {
        weakTopActivity = WeakReference(activity)
        // The toggle is read on every setTop, so changing it takes effect at the next resume.
        strongTopActivity = if (XMediatorToggles.isStrongActivitiesFromTopActivity) activity else null
    }

    override fun onActivityResumed(activity: Activity) = setTop(activity)

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the current top, so destroying a background
        // activity leaves a newer top in place.
        if (topActivity === activity) {
            weakTopActivity = WeakReference(null)
            strongTopActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
