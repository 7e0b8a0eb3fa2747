package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What a network reports on load. creativeId and the sub network (networkName) go into the
 * instance's load result; extras may carry "reported_ecpm", which can replace the configured eCPM.
 * bidId, adUnitId and adSpace are kept as passed and go nowhere else.
 */
data class AdapterLoadInfo(
    val creativeId: String? = null,
    val networkName: String? = null,
    val extras: Map<String, Any> = emptyMap(),
    val bidId: String? = null,
    val adUnitId: String? = null,
    val adSpace: String? = null,
) {
    /**
     * The network that served the ad inside the mediated network, as the load result names it.
     */
    val subNetwork: String? get() = networkName

    /**
     * requestId is the creative id and networkId the sub network name.
     */
    constructor(requestId: String?, networkId: String?, extras: Map<String, Any>) :
        this(creativeId = requestId, networkName = networkId, extras = extras)

    /**
     * ecpm is the extras map that carries "reported_ecpm".
     */
    constructor(network: String?, ecpm: Map<String, Any>) : this(networkName = network, extras = ecpm)

    /**
     * ecpm is the extras map that carries "reported_ecpm"; adSpace is kept as passed.
     */
    constructor(ecpm: Map<String, Any>, adSpace: String?) : this(extras = ecpm, adSpace = adSpace)

    /**
     * The price goes into the extras as "reported_ecpm".
     */
    constructor(price: Float, networkName: String?) :
        this(networkName = networkName, extras = mapOf("reported_ecpm" to price))
}
