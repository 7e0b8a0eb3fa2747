package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** Names the waterfall phase a request or response belongs to. */
internal class PhaseDto(@SerializedName("phase") val phase: String)
