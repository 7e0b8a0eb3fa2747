package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

// The consent handed to bidders is the app's consent information.
typealias ConsentConfiguration = ConsentInformation
