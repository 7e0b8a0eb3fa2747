// Stand-in for the InMobi SDK (not its real code): only the members the adapters call.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    /**
     * Only two codes exist here, whereas InMobi's StatusCode has more.
     */
    public enum StatusCode { NO_FILL, INTERNAL_ERROR }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
}
