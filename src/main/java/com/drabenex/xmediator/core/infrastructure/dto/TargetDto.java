package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class TargetDto {

    @SerializedName("ad_spaces")
    private List<String> adSpaces;
    @SerializedName("ad_types")
    private List<String> adTypes;

    public final List<String> getAdSpaces() {
        return this.adSpaces;
    }

    public final List<String> getAdTypes() {
        return this.adTypes;
    }
}
