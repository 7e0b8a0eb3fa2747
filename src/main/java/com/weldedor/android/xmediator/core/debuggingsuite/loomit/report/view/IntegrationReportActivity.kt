/*
 * Screen that lists each partner network's adapter status for the Loomit suite. Without an app key
 * it shows only the no-configuration message. Otherwise it collects GetNetworksInfo on the main
 * thread and rebuilds the whole list on each emission. The collection lives in mainScope, which
 * onDestroy cancels, and other screens open this one through launch.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Loomit integration report: one row per partner network with its adapter state. */
internal class IntegrationReportActivity : Activity() {
    /**
     * Uses the main dispatcher because collected values update views directly.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_integration_report_loomit)
        configureActionBar(R.string.com_weldedor_string_integration_report_label, isLoomit = true)
        val message = findViewById<TextView>(R.id.tv_no_configuration_found)
        // Returning early leaves the list empty and starts no collection.
        if (!DependencyContainer.hasAppKey()) {
            message.visibility = View.VISIBLE
            return
        }
        val getNetworksInfo = GetNetworksInfo(DependencyContainer.debuggingSuiteRepository, DependencyContainer.networkStatusService)
        mainScope.launch {
            getNetworksInfo.execute().collect { networks ->
                message.visibility = if (networks.isNullOrEmpty()) View.VISIBLE else View.GONE
                showNetworks(networks.orEmpty())
            }
        }
    }

    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    private fun showNetworks(networks: List<NetworkStatus>) {
        val container = findViewById<LinearLayout>(R.id.sdk_integrations)
        // Removes the rows of the previous emission first, so each emission replaces the list
        // instead of appending to it.
        container.removeAllViews()
        networks.forEach { network ->
            val row = LayoutInflater.from(this).inflate(R.layout.com_weldedor_integration_report_item, container, false)
            row.findViewById<TextView>(R.id.networkName).text = network.adapterName
            row.findViewById<TextView>(R.id.statusChip).apply {
                // Only a Successful status carries an adapter version. Every other status is shown
                // as missing, on a red chip.
                if (network is NetworkStatus.Successful) {
                    text = network.adapterVersion
                    setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_green)
                } else {
                    setText(R.string.com_weldedor_string_adapter_missing)
                    setBackgroundResource(R.drawable.com_weldedor_drawable_chip_background_red)
                }
            }
            container.addView(row)
        }
    }

    companion object {
        /**
         * Starts the activity without extra flags, so the context is expected to be an Activity.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity..." }
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }
}
