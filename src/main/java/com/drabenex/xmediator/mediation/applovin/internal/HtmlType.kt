package com.drabenex.xmediator.mediation.applovin.internal

/** Kind of AppLovin fullscreen creative read from its HTML: a call-to-action button, a "next" button, or neither. */
enum class HtmlType { UNKNOWN, CTA, NXT, ERROR }
