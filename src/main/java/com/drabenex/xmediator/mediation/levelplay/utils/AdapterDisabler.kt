/*
 * Passes the disabled network names to LevelPlay as a list metadata value. An empty set still
 * sends an empty list.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.unity3d.mediation.LevelPlay

/** Tells LevelPlay, before init, which of its network adapters must stay off (list-valued metadata). */
internal object AdapterDisabler {
    fun disableAdapters(adapters: Set<String>) {
        LevelPlay.setMetaData("disabled_adapters", adapters.toList())
    }
}
