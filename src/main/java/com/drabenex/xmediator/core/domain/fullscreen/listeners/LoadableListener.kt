/*
 * Lists load outcomes. The shorter onLoaded forms lead to onLoaded(info).
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Load callbacks a network adapter reports. */
interface LoadableListener {
    fun onLoaded(info: AdapterLoadInfo)
    /**
     * The single string becomes creativeId, the first parameter of AdapterLoadInfo.
     */
    fun onLoaded(s: String) = onLoaded(AdapterLoadInfo(s))
    fun onLoaded() = onLoaded(AdapterLoadInfo())
    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}
