/*
 * Finds a consent-management provider at run time by loading implementation classes by name
 * through reflection, so neither class has to be present. createCmpProvider tries the candidates
 * in order and returns the first that loads, or null if neither does. It logs the outcome at debug
 * level in both cases.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.providerLoadDebug
import com.drabenex.xmediator.core.utils.providerLoadWarning

internal object CmpProviderFactory {

    // The standalone UMP provider is preferred; the Google Ads adapter's provider is the fallback.
    fun createCmpProvider(): CMPProvider? {
        return (instantiateProvider("com.weldedor.xmediator.tools.ump.XMediatorGoogleUMPStandaloneCMPProvider")
            ?: instantiateProvider("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider"))
            .also { provider ->
                XMediatorLogger.debug(CmpLogTags.tag) {
                    // When both loads fail, the message shows null for both name and version.
                    describeProvider(provider)
                }
            }
    }

    private fun instantiateProvider(className: String): CMPProvider? =
        try {
            // Needs a usable no-argument constructor; a missing class, missing or failing
            // constructor, or a class that is not a CMPProvider all throw and reach the catch.
            Class.forName(className)
                .getDeclaredConstructor()
                .newInstance() as CMPProvider
        } catch (throwable: Throwable) {
            XMediatorLogger.warning {
                providerLoadWarning(throwable)
            }
            XMediatorLogger.debug {
                providerLoadDebug(throwable)
            }
            // Catching Throwable also covers errors such as NoClassDefFoundError, so a partly
            // present dependency yields null instead of propagating.
            null
        }

    private fun describeProvider(provider: CMPProvider?): String =
        "CMP Automation instantiated ${provider?.CMPName} with version ${provider?.CMPVersion}"
}
