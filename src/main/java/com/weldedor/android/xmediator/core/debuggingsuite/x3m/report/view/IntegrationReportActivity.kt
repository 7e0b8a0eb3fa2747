/*
 * Shows an integration report screen with the app's details and, for each mediation network,
 * whether its adapter was found or is missing, plus a share action. onCreate builds the presenter,
 * then starts three coroutines on a main-dispatcher scope that collect the presenter's appDetails,
 * networks and shareText streams and write them into the views or open a share chooser. The share
 * menu item only calls presenter.onShareClicked; the chooser itself is started from the shareText
 * collector. onDestroy cancels the scope before clearing the presenter, so no collector runs
 * against a cleared presenter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class IntegrationReportActivity : Activity() {

    /**
     * Assigned in onCreate; onDestroy and onOptionsItemSelected read it, so touching it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: IntegrationReportContract
    /**
     * Runs every collector on the main dispatcher so they may touch views; it lives from onCreate
     * until onDestroy cancels it.
     */
    lateinit var mainScope: CoroutineScope

    companion object {

        fun creationMessage(): String = "Creating IntegrationReportActivity..."

        /**
         * Starts the screen with an explicit intent carrying no extras, so everything it shows
         * comes from DependencyContainer when onCreate runs.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { creationMessage() }
            context.startActivity(
                Intent(
                    context,
                    IntegrationReportActivity::class.java,
                ),
            )
        }

        /**
         * Used only inside lazy debug-log lambdas, so the string is built only when that log level
         * is emitted.
         */
        fun describeMissingAdapter(adapter: NetworkStatus.MissingAdapter): String = "Missing adapter for ${adapter.adapterName}"

        /**
         * For adapterName "A" and adapterVersion "1.2" this gives "Found A adapter version 1.2".
         */
        fun describeSuccessfulAdapter(successful: NetworkStatus.Successful) =
            "Found ${successful.adapterName} adapter version ${successful.adapterVersion}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CoroutineScope adds a plain Job, not a supervisor, so an exception in any of the three
        // collectors cancels the scope and stops the other two as well.
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        // Every findViewById in the collectors and helpers looks up views from this layout.
        setContentView(R.layout.com_weldedor_layout_activity_integration_report_x3m)
        // With an app key the report is backed by real network data; without one a not-initialized
        // presenter is used instead, with the same contract.
        presenter = if (DependencyContainer.hasAppKey()) {
            X3MIntegrationReportViewModel(
                GetNetworksInfo(
                    DependencyContainer.debuggingSuiteRepository,
                    DependencyContainer.networkStatusService,
                ),
            )
        } else {
            X3MIntegrationReportNotInitialized()
        }
        configureActionBar(
            R.string.com_weldedor_string_integration_report_label,
        )
        // Each stream gets its own coroutine, so a collect that keeps suspending on one stream
        // does not block updates from the others.
        mainScope.launch { addAppInfo(this@IntegrationReportActivity) }
        mainScope.launch { addIntegrationsSection(this@IntegrationReportActivity) }
        mainScope.launch {
            // Every emitted text opens a system chooser for a plain-text ACTION_SEND with no
            // chooser title.
            presenter.shareText.collect { text ->
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
            }
        }
    }

    // Fills the app section each time the app details change.
    private suspend fun addAppInfo(activity: Activity) {
        presenter.appDetails.collect { appDetails ->
            activity.findViewById<TextView>(R.id.app_key).text = appDetails?.appKey
            activity.findViewById<TextView>(R.id.bundle_id).text = appDetails?.bundleId
            activity.findViewById<TextView>(R.id.app_version).text = appDetails?.appVersion
            activity.findViewById<TextView>(R.id.sdk_version).text = appDetails?.sdkVersion
        }
    }

    // Without an initialized SDK only the failure message is shown; otherwise each adapter gets a row.
    private suspend fun addIntegrationsSection(activity: Activity) {
        presenter.networks.collect { networks ->
            if (networks == null) {
                setErrorMessage(R.string.com_weldedor_string_sdk_integrations_init_failed)
            } else {
                // Both containers are emptied first, so a repeated emission replaces the rows
                // instead of appending duplicates.
                activity.findViewById<LinearLayout>(R.id.sdk_integrations).removeAllViews()
                activity.findViewById<LinearLayout>(R.id.adapter_missing_integrations).removeAllViews()
                // filterIsInstance splits the list by subtype; for [Successful A, MissingAdapter
                // B, Successful C] two rows go to sdk_integrations and one to the missing list,
                // and any other NetworkStatus subtype is shown in neither.
                showSuccessfulAdapters(networks.filterIsInstance<NetworkStatus.Successful>())
                showMissingAdapters(networks.filterIsInstance<NetworkStatus.MissingAdapter>())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        // Returning true makes the inflated share menu visible.
        return true
    }

    override fun onDestroy() {
        // Cancelled first so that no collector is still running when the presenter is cleared.
        mainScope.cancel()
        presenter.onCleared()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The share item is consumed here; every other item falls through to the default
            // handling.
            R.id.action_share -> {
                presenter.onShareClicked()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    // Hides the missing integrations section and shows the given message instead
    private fun setErrorMessage(messageId: Int) {
        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        val errorTextView: TextView = this.findViewById(R.id.sdk_integrations_error_message)
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = getString(messageId)
    }

    fun showSuccessfulAdapters(
        successfulAdapters: List<NetworkStatus.Successful>,
    ) {
        val integrationsLayout: LinearLayout = this.findViewById(R.id.sdk_integrations)
        // The same error text view that setErrorMessage uses doubles as the "no integrations"
        // notice.
        if (successfulAdapters.isEmpty()) {
            val errorTextView: TextView = this.findViewById(R.id.sdk_integrations_error_message)
            errorTextView.visibility = View.VISIBLE
            errorTextView.text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
        } else {
            // Hides any message left by an earlier emission now that there are rows to show.
            this.findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE

            successfulAdapters.forEach { successfulIntegration ->
                XMediatorLogger.debug(Category.debuggingSuite) { describeSuccessfulAdapter(successfulIntegration) }

                val layoutInflater = LayoutInflater.from(
                    this,
                )
                // Passing the parent with attachToRoot false applies the parent's layout params,
                // and the row is attached explicitly by addView below.
                val listItemView: View = layoutInflater.inflate(
                    R.layout.com_weldedor_layout_list_item_success_partner,
                    integrationsLayout,
                    false,
                )

                listItemView.findViewById<TextView>(R.id.tv_network_name).text =
                    successfulIntegration.adapterName
                listItemView.findViewById<TextView>(R.id.tv_sdk_version).text =
                    successfulIntegration.partnerVersion
                listItemView.findViewById<TextView>(R.id.tv_adapter_version).text =
                    successfulIntegration.adapterVersion
                val imageView =
                    listItemView.findViewById<RemoteImageView>(R.id.iv_network_image)
                // The network logo is chosen from the adapter name, the same name shown in the
                // row.
                imageView.setNetworkImageUrlByName(successfulIntegration.adapterName)
                integrationsLayout.addView(listItemView)
            }
        }
    }

    fun showMissingAdapters(
        missingAdapters: List<NetworkStatus.MissingAdapter>,
    ) {
        val integrationsLayout: LinearLayout = this.findViewById(R.id.adapter_missing_integrations)
        // The whole missing-integrations section disappears when nothing is missing.
        if (missingAdapters.isEmpty()) {
            findViewById<View?>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        } else {
            // Making it visible here also reverses a hide done by setErrorMessage after an earlier
            // null emission.
            findViewById<View?>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE

            missingAdapters.forEach { missingAdapterIntegration ->
                XMediatorLogger.debug(Category.debuggingSuite) { describeMissingAdapter(missingAdapterIntegration) }

                val layoutInflater = LayoutInflater.from(
                    this,
                )
                val listItemView: View = layoutInflater.inflate(
                    R.layout.com_weldedor_layout_list_item_missing_partner,
                    integrationsLayout,
                    false,
                )
                listItemView.findViewById<TextView>(
                    R.id.tv_network_name,
                ).text = missingAdapterIntegration.adapterName
                // Missing rows show the adapter's error text where successful rows show versions.
                listItemView.findViewById<TextView>(
                    R.id.tv_adapter_error,
                ).text = missingAdapterIntegration.error
                val imageView =
                    listItemView.findViewById<RemoteImageView>(R.id.iv_network_image)
                imageView.setNetworkImageUrlByName(missingAdapterIntegration.adapterName)
                integrationsLayout.addView(listItemView)
            }
        }
    }
}
