package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** Which events a capping metric counts: by ad type, ad space or purchase sku (absent = any). */
class MetricMatcherDto(
    @SerializedName("ad_types") val adTypes: List<String>?,
    @SerializedName("ad_spaces") val adSpaces: List<String>?,
    @SerializedName("skus") val skus: List<String>?,
)
