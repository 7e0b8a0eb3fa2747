/*
 * Immutable width and height pair with value equality. toString passes the partial text, the
 * height and a closing parenthesis to StatsFormatter.format.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.StatsFormatter;
import com.google.gson.annotations.SerializedName;

public final class PlacementSizeDto {

    @SerializedName("width")
    private final int width;
    @SerializedName("height")
    private final int height;

    public PlacementSizeDto(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlacementSizeDto)) {
            return false;
        }
        return this.width == ((PlacementSizeDto) other).width && this.height == ((PlacementSizeDto) other).height;
    }

    @Override
    public int hashCode() {
        // The hash is width*31 + height, so a 320 by 50 size hashes to 320*31+50 = 9970. Equal
        // sizes always share a hash.
        return Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31);
    }

    @Override
    public String toString() {
        return StatsFormatter.format(new StringBuilder("PlacementSizeDTO(width=")
                .append(this.width).append(", height="), this.height, ')');
    }
}
