/*
 * Builds a ServerConfiguration from the bulk endpoint and the token. Either value is replaced with
 * an empty string when its JSON key is missing, so neither string passed on is null.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.utils.logging.config.ServerConfiguration;
import com.google.gson.annotations.SerializedName;

public final class ServerConfigDto {
    @SerializedName("bulk_endpoint")
    private String bulkEndpoint;
    @SerializedName("token")
    private String token;

    public final ServerConfiguration toConfiguration() {
        String str = this.bulkEndpoint;
        String str2 = "";
        if (str == null) {
            str = str2;
        }
        String str3 = this.token;
        if (str3 != null) {
            str2 = str3;
        }
        return new ServerConfiguration(str, str2);
    }
}
