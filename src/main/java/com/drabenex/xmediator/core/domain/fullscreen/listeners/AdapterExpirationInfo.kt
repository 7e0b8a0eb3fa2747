package com.drabenex.xmediator.core.domain.fullscreen.listeners

/** Details of a network ad expiration; networks report none yet. */
class AdapterExpirationInfo
