/*
 * Keeps the fetched settings in memory. hasCustomToggles is false when no settings are stored or
 * when their toggle set is empty.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

/** The fetched settings; their toggles take precedence over those of the init response. */
internal interface SettingsStore {
    var settings: Settings?

    fun hasCustomToggles(): Boolean = settings?.toggles?.isNotEmpty() == true
}

internal class InMemorySettingsStore : SettingsStore {
    override var settings: Settings? = null
}
