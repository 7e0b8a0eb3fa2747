/*
 * Declares how an ad repository is loaded, asked for its expiry and cleared.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository;

public interface AdRepositoryLifecycle {

    void load();

    long getExpiry();

    void clear();
}
