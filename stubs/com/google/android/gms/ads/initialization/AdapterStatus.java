// Stand-in for the Google Mobile Ads SDK (not its real code): only the members the adapters call.
package com.google.android.gms.ads.initialization;

public final class AdapterStatus {
    public enum State { NOT_READY, READY }

    private final State initializationState;

    public AdapterStatus(State initializationState) {
        this.initializationState = initializationState;
    }

    public State getInitializationState() { return initializationState; }
}
