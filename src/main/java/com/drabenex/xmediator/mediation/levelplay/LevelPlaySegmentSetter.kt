/*
 * Builds a LevelPlay segment from the app's custom properties and installs it on LevelPlay.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.segment.LevelPlaySegment

/** Passes the app's custom user properties to LevelPlay as segment customs. */
internal object LevelPlaySegmentSetter {
    fun configure(userCustomProperties: Map<String, String>?) {
        // Null or empty input returns before logging and leaves whatever segment LevelPlay already
        // had.
        if (userCustomProperties.isNullOrEmpty()) return
        XMediatorLogger.debug(Category.levelPlay) { "Setting segment customs: $userCustomProperties" }
        val segment = LevelPlaySegment()
        // Each property becomes one custom entry under the same key and value.
        userCustomProperties.forEach { (key, value) -> segment.setCustom(key, value) }
        LevelPlay.setSegment(segment)
    }
}
