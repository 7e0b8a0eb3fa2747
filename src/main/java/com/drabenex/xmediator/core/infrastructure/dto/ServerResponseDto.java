/*
 * Holds the single string read from the x3m-response key, which is null when absent.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class ServerResponseDto {
    @SerializedName("x3m-response")
    private String response;

    public final String getResponse() {
        return this.response;
    }
}
