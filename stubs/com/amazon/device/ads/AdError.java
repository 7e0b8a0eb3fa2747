// Stand-in for the Amazon APS SDK (not its real code): only the members the adapters call.
package com.amazon.device.ads;

public class AdError {
    /**
     * The APS SDK's ErrorCode has more values than these two.
     */
    public enum ErrorCode { NO_FILL, INTERNAL_ERROR }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() { return code; }
    public String getMessage() { return message; }
}
