// Stand-in for the Vungle (Liftoff) SDK (not its real code): only the members the adapters call.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();
    void onError(VungleError vungleError);
}
