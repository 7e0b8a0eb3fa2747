/*
 * Declares one suspending call that receives a native ad and completes with Unit.
 */
package com.drabenex.xmediator.core.domain.native_;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface NativeAdPresenter {
    Object shouldPresentAd(NativeAd nativeAd, Continuation<? super Unit> continuation);
}
