/*
 * Carries consent values from the bridge and converts them one to one into the core's
 * ConsentInformation.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/** Consent as Unity sends it; null leaves a value unset. */
class ConsentInformationDto(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val isCMPAutomationEnabled: Boolean,
) {
    /**
     * Copies each field unchanged, so a null here stays null in ConsentInformation.
     */
    internal fun toConsentInformation() = ConsentInformation(
        hasUserConsent = hasUserConsent,
        doNotSell = doNotSell,
        isChildDirected = isChildDirected,
        isCMPAutomationEnabled = isCMPAutomationEnabled
    )
}
