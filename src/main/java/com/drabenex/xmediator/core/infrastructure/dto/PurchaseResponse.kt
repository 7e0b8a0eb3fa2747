package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/** Answer of the purchase notification: the purchase amount converted to USD. */
class PurchaseResponse(@SerializedName("amount") val amount: Double?)
