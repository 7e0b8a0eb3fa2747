/*
 * Read-only view of the inputs initialization works from: timing params, ad repository config, the
 * caller's init settings and the app id.
 */
package com.drabenex.xmediator.core.domain.initialization;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig;
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams;

public interface InitializationContext {
    InitParams getInitParams();
    AdRepositoryConfig getAdProviders();
    InitSettings getSettings();
    String getAppId();
}
