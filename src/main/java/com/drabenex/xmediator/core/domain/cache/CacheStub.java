/*
 * Empty final class with no fields or methods.
 */
package com.drabenex.xmediator.core.domain.cache;

public final class CacheStub {
}
