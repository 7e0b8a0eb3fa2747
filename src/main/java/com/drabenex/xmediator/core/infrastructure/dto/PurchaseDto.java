/*
 * Immutable purchase record serialized under short keys. It holds a SKU, a purchase count, a USD
 * price and an unconfirmed count that may be null, all set in the constructor.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class PurchaseDto {

    @SerializedName("sku")
    private final String sku;
    @SerializedName("pc")
    private final int purchaseCount;
    @SerializedName("usd")
    private final double priceUsd;
    @SerializedName("unc")
    private final Integer unconfirmedCount;

    public PurchaseDto(String sku, int purchaseCount, double priceUsd, Integer unconfirmedCount) {
        this.sku = sku;
        this.purchaseCount = purchaseCount;
        this.priceUsd = priceUsd;
        this.unconfirmedCount = unconfirmedCount;
    }
}
