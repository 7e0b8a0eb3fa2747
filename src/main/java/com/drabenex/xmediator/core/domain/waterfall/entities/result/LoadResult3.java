/*
 * Describes a loaded waterfall result that exposes its loadable and a fallback loadable, and
 * accepts listeners for adapter expiration.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

public interface LoadResult3 extends LoadedWaterfall {
    public abstract void addListener(AdapterExpirationListener expirationForwarder);

    public abstract Loadable getFallbackLoadable();

    public abstract Loadable getLoadable();
}
