/*
 * Gson fills the three private fields by reflection from the annotated keys, and the accessors
 * return them unchanged. A missing flag therefore reaches the caller as null, not false.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

// One placement of an ad repository config; the flags are boxed, so an absent key reads as null.
public final class PlacementDto {
    @SerializedName("name")
    private String name;
    @SerializedName("enabled")
    private Boolean enabled;
    @SerializedName("enabled_override")
    private Boolean enabledOverride;

    public final String name() {
        return this.name;
    }

    public final Boolean enabled() {
        return this.enabled;
    }

    public final Boolean enabledOverride() {
        return this.enabledOverride;
    }
}
