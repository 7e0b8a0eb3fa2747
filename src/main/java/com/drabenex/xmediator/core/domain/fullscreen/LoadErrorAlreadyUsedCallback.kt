package com.drabenex.xmediator.core.domain.fullscreen

/** Called when a load is requested on a fullscreen ad that was already used. */
internal typealias LoadErrorAlreadyUsedCallback = () -> Unit
