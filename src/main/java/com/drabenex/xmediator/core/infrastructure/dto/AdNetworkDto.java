package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.initialization.entities.InstanceInitializationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class AdNetworkDto {
    @SerializedName("name")
    private String name;
    @SerializedName("networks")
    private Map<String,String> networks;

    public final InstanceInitializationInfo toDomain() {
        // Both values may be null when the keys are absent from the JSON.
        return new InstanceInitializationInfo(this.name, this.networks);
    }
}
