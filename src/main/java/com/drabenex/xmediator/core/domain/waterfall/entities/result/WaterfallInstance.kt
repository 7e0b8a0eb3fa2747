/*
 * Wraps a loaded adapter with its load result and the success outcome it is ranked by. Both
 * results sit in mutable fields that refreshLoadInfo replaces when the adapter reports updated
 * load info. compareTo and toString call it first, so sorting or logging an instance can change
 * its state. The order comes from mapping the success outcome to an InstanceValue, so higher
 * priority ranks first and, among equal priorities, lower eCPM does. An expiry notice is passed on
 * to the listener as an update of this instance.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepoLogger
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal data class WaterfallInstance(
    var _internalLoadResult: InternalLoadResult,
    val adapter: Loadable,
    var _successResult: InstanceOutcome.Success
) : Comparable<WaterfallInstance>, AdapterExpirationListener {

    /**
     * This is set from outside; while it is null, expiry notices are dropped.
     */
    var listener: InstanceLoadListener? = null

    /**
     * These are read-only views of the mutable fields, so callers see the latest refreshed values.
     */
    val loadResult: InternalLoadResult get() = _internalLoadResult

    val successResult: InstanceOutcome.Success get() = _successResult

    // Applies the adapter's updated load info, if any, to the first successful instance
    fun refreshLoadInfo() {

        if (!XMediatorToggles.isAdapterLoadInfoProviderEnabled) return

        // Only adapters that implement AdapterLoadInfoProvider can report updates; any other
        // adapter, or a property that is not Updated, leaves both results as they are.
        val updatedLoadInfo = (adapter as? AdapterLoadInfoProvider)?.updatedLoadInfo

        if (updatedLoadInfo is MediationAdapterProperty.Updated) {

            XMediatorLogger.info(AdRepoLogger.TAG) {
                describeUpdate(updatedLoadInfo)
            }

            val value = updatedLoadInfo.value

            val firstSuccess = _internalLoadResult.instances
                .filterIsInstance<InstanceOutcome.Success>()
                .firstOrNull()

            val instances = if (firstSuccess != null) {

                // Every element equal to firstSuccess is replaced by the result of applyLoadInfo,
                // while the other outcomes keep their place and order.
                _internalLoadResult.instances.map { instance ->

                    if (instance == firstSuccess) {

                        applyLoadInfo(firstSuccess, value)

                    } else {

                        instance
                    }
                }

            } else {

                _internalLoadResult.instances
            }

            // copy keeps all the other fields of the load result.
            _internalLoadResult = _internalLoadResult.copy(instances = instances)

            // If the rebuilt list has no success, _successResult keeps its old value.
            _internalLoadResult.findFirstSuccess()?.also {

                _successResult = it

            }
        }
    }

    override fun compareTo(other: WaterfallInstance): Int {

        // With the toggle on, an instance equals itself here; otherwise self-comparison is
        // settled by the tie handling below.
        if (XMediatorToggles.isAdReportedExpirationEnabled && this == other) return 0

        // Both sides are refreshed before their values are taken, so the order reflects the latest
        // reported load info.
        refreshLoadInfo()

        refreshLoadInfo()

        val value1 = AdPriorityMapper.toInstanceValue(_successResult).also { value1 ->

            other.refreshLoadInfo()

        }.let { value1 ->

            val value2 = AdPriorityMapper.toInstanceValue(other._successResult)

            // For example, priority 2 against priority 1 gives -1, so this instance sorts first.
            value1.compareTo(value2)
        }

        // Ties are broken by identity, so distinct instances with equal values stay apart in sorted sets.
        return when {
            value1 != 0 -> value1
            this === other -> 0
            else -> System.identityHashCode(this).compareTo(System.identityHashCode(other))
        }
    }

    /**
     * Hands this same instance to the listener so that it can react to the expiry.
     */
    override fun onExpired(info: AdapterExpirationInfo) {

        listener?.onInstanceUpdated(this)

    }

    override fun toString(): String {

        refreshLoadInfo()

        refreshLoadInfo()

        // Priority and eCPM come from the mapped value rather than from information.ecpm, so they
        // match what compareTo ranks by.
        val value =

            AdPriorityMapper.toInstanceValue(_successResult)

        val ecpm = value.ecpm

        val priority = value.priority

        refreshLoadInfo()

        val placementId = _internalLoadResult.placementId

        refreshLoadInfo()

        val adType = _internalLoadResult.adType.value

        refreshLoadInfo()

        val instanceName = _successResult.information.name

        refreshLoadInfo()

        val instanceId = _successResult.information.id

        return "placementId: $placementId adType: $adType name: $instanceName instanceId: $instanceId ecpm: $ecpm priority: $priority"
    }

    /**
     * Only the info log lambda in refreshLoadInfo uses this.
     */
    private fun describeUpdate(
        updatedLoadInfo: MediationAdapterProperty<*>
    ) = "Ad Network ${_successResult.resolvedNetwork()} iid: ${_successResult.information.id} UpdatedLoadInfo: $updatedLoadInfo"

    /**
     * A fixed snapshot of the two results; unlike WaterfallInstance.toString, its toString reads
     * them without refreshing.
     */
    data class Summary(
        val internalLoadResult: InternalLoadResult,
        val successResult: InstanceOutcome.Success
    ) {
        override fun toString(): String {

            val information = successResult.information

            val instanceValue =
                AdPriorityMapper.toInstanceValue(successResult)

            return "[ placementId: ${internalLoadResult.placementId}, name: ${information.name} instanceId: ${information.id} priority: ${instanceValue.priority} ecpm: ${instanceValue.ecpm} adType: ${internalLoadResult.adType}]"
        }
    }
}
