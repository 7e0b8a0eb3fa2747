/*
 * Reads the IAB TCF and US privacy keys from the app's default SharedPreferences once in onCreate.
 * It shows each value, or a not-available label when a value is missing, and wires two copy
 * buttons. Values are not refreshed while the screen stays open. launch passes isLoomit through an
 * extra, so the action bar matches the calling suite.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.copyToClipboard
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

/** Shows the IAB privacy values the CMP stored for the app; the consent strings can be copied. */
@Suppress("DEPRECATION")
internal class PrivacySettingsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_privacy_settings)
        // A missing extra reads as false.
        configureActionBar(R.string.com_weldedor_string_privacy_settings, intent.getBooleanExtra(EXTRA_IS_LOOMIT, false))

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Read through the whole map and toString, because getString throws ClassCastException
        // when the stored value isn't a String, and this key may be stored as a number; for
        // example, 1 shows as "1".
        val gdprApplies = preferences.all["IABTCF_gdprApplies"]?.toString()
        val tcString = preferences.getString("IABTCF_TCString", null)
        val acString = preferences.getString("IABTCF_AddtlConsent", null)
        val usPrivacy = preferences.getString("IABUSPrivacy_String", null)
        val notAvailable = getString(R.string.com_weldedor_string_tcf_unavailable)

        findViewById<TextView>(R.id.x3m_gdpr_applies).text = gdprApplies ?: notAvailable
        findViewById<TextView>(R.id.x3m_tcstring).text = tcString ?: notAvailable
        findViewById<TextView>(R.id.x3m_additional_consent).text = acString ?: notAvailable
        findViewById<TextView>(R.id.x3m_us_privacy).text = usPrivacy ?: notAvailable

        // With no stored string the click does nothing. The copied value is the one read in
        // onCreate.
        findViewById<TextView>(R.id.button_copy_tcstring).setOnClickListener { tcString?.let { copyToClipboard(it) } }
        findViewById<TextView>(R.id.button_copy_ac_string).setOnClickListener { acString?.let { copyToClipboard(it) } }
    }

    companion object {
        private const val EXTRA_IS_LOOMIT = "isLoomit"

        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating PrivacySettingsActivity... isLoomit: $isLoomit" }
            context.startActivity(Intent(context, PrivacySettingsActivity::class.java).putExtra(EXTRA_IS_LOOMIT, isLoomit))
        }
    }
}
