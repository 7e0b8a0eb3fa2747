/*
 * Holds shared constants: an empty list of legacy config entries and three strings, basic, fast
 * and ilrd, assigned once in the static initializer.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import java.util.List;

import kotlin.collections.CollectionsKt;

@kotlin.Deprecated(message = "This class is only used for temporary purposes. This will be removed once backend supports removing these fields from the DTO")
public final class TemporaryConstantsDto {
    public static final List<LegacyConfigEntryDto> EMPTY_LIST = CollectionsKt.emptyList();
    public static final String BASIC;
    public static final String FAST;
    public static final String ILRD;

    static {
        BASIC = "basic";
        FAST = "fast";
        ILRD = "ilrd";
    }
}
