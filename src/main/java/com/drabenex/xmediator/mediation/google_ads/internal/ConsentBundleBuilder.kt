/*
 * Translates ConsentInfo into the extras bundle of a Google ad request.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.os.Bundle
import java.lang.ref.WeakReference

/** Writes the consent extras the AdMob adapter reads: "npa" without user consent, "rdp" under do-not-sell. */
internal object ConsentBundleBuilder {
    fun putConsent(bundle: Bundle, consent: ConsentInfo, activityRef: WeakReference<out Activity?>) {
        // Only an explicit false sets npa; true and null (unknown) both leave the bundle
        // unchanged.
        if (consent.hasUserConsent == false) bundle.putString("npa", "1")
        if (consent.doNotSell == true) bundle.putInt("rdp", 1)
        // Under-age is a plain Boolean, so only true adds the tag and false adds nothing.
        if (consent.isUnderAgeOfConsent) bundle.putBoolean("tag_for_under_age_of_consent", true)
    }
}
