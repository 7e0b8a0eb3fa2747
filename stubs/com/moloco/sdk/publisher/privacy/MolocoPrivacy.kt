// Stand-in for the Moloco SDK (not its real code): only the members the adapters call.
package com.moloco.sdk.publisher.privacy

/** The privacy settings are only kept. */
object MolocoPrivacy {
    class PrivacySettings(val isUserConsent: Boolean?, val isAgeRestrictedUser: Boolean?, val isDoNotSell: Boolean?)

    @Volatile
    var privacySettings: PrivacySettings = PrivacySettings(null, null, null)
        private set

    fun setPrivacy(privacySettings: PrivacySettings) {
        this.privacySettings = privacySettings
    }
}
