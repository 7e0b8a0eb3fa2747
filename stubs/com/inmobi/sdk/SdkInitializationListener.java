// Stand-in for the InMobi SDK (not its real code): only the members the adapters call.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
