/*
 * Shows the testable networks as rows with a name, a remote logo and a status icon. The screen
 * sets the list through submitList and the selected row through selectedNetworkIndex, and each
 * triggers a full refresh. Clicks report only the row position, which the caller resolves against
 * its own list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

/** Rows of the in-app testing list; the network under test shows a check mark. */
internal class NetworksListAdapter : BaseAdapter() {
    private var networks: List<NetworkStatus.Successful> = emptyList()
    private var onItemClick: ((Int) -> Unit)? = null

    /**
     * -1 matches no row; any change redraws the whole list.
     */
    var selectedNetworkIndex: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun submitList(networks: List<NetworkStatus.Successful>) {
        this.networks = networks
        notifyDataSetChanged()
    }

    /**
     * A null listener makes row clicks do nothing.
     */
    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    override fun getCount() = networks.size

    override fun getItem(position: Int) = networks[position]

    /**
     * Ids are positions, so they are not stable across submitList calls.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as? NetworkItemView ?: NetworkItemView(parent.context)
        // Selection is compared by position, so it must be updated when the list changes order.
        view.show(networks[position], position == selectedNetworkIndex)
        // The lambda captures this bind's position, and a reused view gets a new one on every
        // bind.
        view.setOnClickListener { onItemClick?.invoke(position) }
        return view
    }
}

internal class NetworkItemView(context: Context) : LinearLayout(context) {
    private val networkImage: RemoteImageView
    private val networkName: TextView
    private val statusIcon: View

    init {
        inflate(context, R.layout.com_weldedor_in_app_network_testing_list_item, this)
        networkImage = findViewById(R.id.networkImage)
        networkName = findViewById(R.id.networkName)
        statusIcon = findViewById(R.id.statusIcon)
    }

    fun show(network: NetworkStatus.Successful, isSelected: Boolean) {
        networkName.text = network.adapterName
        networkImage.setNetworkImageUrlByName(network.adapterName)
        // INVISIBLE keeps the icon's space, so rows stay aligned whether or not they are selected.
        statusIcon.visibility = if (isSelected) VISIBLE else INVISIBLE
    }

    /**
     * Detaches the click listener, so the view no longer refers to the adapter's callback.
     */
    fun onViewRecycled() = setOnClickListener(null)
}
