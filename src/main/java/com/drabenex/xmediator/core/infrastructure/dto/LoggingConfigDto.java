/*
 * Builds a LoggersConfiguration from optional remote and local logger sections. Each section is
 * converted by its own method when present, and is passed as null when its JSON key is absent, so
 * either side may be missing independently.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration;
import com.google.gson.annotations.SerializedName;

public final class LoggingConfigDto {
    @SerializedName("remote")
    private RemoteLoggerConfigDto remote;
    @SerializedName("local")
    private LocalLoggerConfigDto local;

    public final LoggersConfiguration toConfiguration() {
        RemoteLoggerConfigDto remoteLoggerConfigDto = this.remote;
        LocalLoggerConfigDto localLoggerConfig = this.local;
        return new LoggersConfiguration(remoteLoggerConfigDto != null ? remoteLoggerConfigDto.toRemoteLoggerConfiguration() : null,
                localLoggerConfig != null ? localLoggerConfig.toLocalLoggerConfiguration() : null);
    }
}
