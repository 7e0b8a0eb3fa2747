/*
 * Applies a ConsentInformation to LevelPlay through one shared routine. The value comes either
 * from init or from the app's consent, read at call time.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.unity3d.mediation.LevelPlay

/** Passes consent to LevelPlay: at init from the init params, later from the app's current consent. */
internal object LevelPlayConsentUtils {
    fun setupConsentBeforeInit(consent: ConsentInformation) = apply(consent)

    fun updateConsentAfterInit() = apply(XMediatorSdk.getConsentInformation())

    /** Unset values leave LevelPlay's own defaults in place. */
    private fun apply(consent: ConsentInformation) {
        consent.hasUserConsent?.let { LevelPlay.setConsent(it) }
        // The two metadata flags are sent as "true" or "false" text, while user consent goes
        // through setConsent as a boolean.
        consent.doNotSell?.let { LevelPlay.setMetaData("do_not_sell", it.toString()) }
        consent.isChildDirected?.let { LevelPlay.setMetaData("is_child_directed", it.toString()) }
    }
}
