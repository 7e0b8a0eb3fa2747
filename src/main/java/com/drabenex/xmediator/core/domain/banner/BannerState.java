/*
 * Represents a banner state as one of three singleton subclasses: idle, shown or failed. None of
 * them overrides equals, so states compare by identity through their INSTANCE fields.
 */
package com.drabenex.xmediator.core.domain.banner;

public abstract class BannerState {

    public static final class Idle extends BannerState {
        public static final Idle INSTANCE = new Idle();
    }

    public static final class Shown extends BannerState {
        public static final Shown INSTANCE = new Shown();
    }

    public static final class Failed extends BannerState {
        public static final Failed INSTANCE = new Failed();
    }
}
