package com.drabenex.xmediator.core.domain.consent

/** Economic area the backend places the user in (e.g. "eea"), used to decide whether GDPR applies. */
data class EconomicArea(val value: String)
