/*
 * App-facing wrapper around an optional CMP provider, created on first use, with a fallback for
 * every call when there is none.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The app's access to the CMP found at run time: the privacy options form and a consent reset. */
class CMPProviderService internal constructor(
    private val cmpProviderFactory: CmpProviderFactory,
    private val coroutineDispatchers: CoroutineDispatchers,
) {
    /**
     * Lazy, so the factory runs once on first use; a null result is kept, and every later call
     * then takes the no-provider branch.
     */
    private val cmpProvider: CMPProvider? by lazy { cmpProviderFactory.createCmpProvider() }

    /**
     * false when there is no provider.
     */
    fun isPrivacyFormAvailable(context: Context): Boolean = cmpProvider?.isPrivacyFormAvailable(context) ?: false

    /** Without a CMP the form cannot be shown, which is reported as ShowPrivacyFormFailed. */
    fun showPrivacyForm(activity: Activity, onComplete: (CMPError?) -> Unit) {
        // A new scope on the main dispatcher is made per call and is not tied to any lifecycle, so
        // the coroutine keeps running after the activity goes away.
        CoroutineScope(coroutineDispatchers.main).launch {
            val result = cmpProvider?.showPrivacyOptionsForm(WeakReference(activity), activity.application)
                ?: Either.Error(CMPError.ShowPrivacyFormFailed(-1, "No CMP provider available"))
            // onComplete gets null on success and the CMPError on failure; without a provider it
            // gets code -1.
            onComplete((result as? Either.Error)?.error)
        }
    }

    fun reset(context: Context) {
        // Does nothing without a provider.
        cmpProvider?.reset(context)
    }
}
