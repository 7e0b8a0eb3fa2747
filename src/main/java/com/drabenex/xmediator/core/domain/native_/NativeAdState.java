/*
 * Models a native ad's lifecycle states as subclasses of one abstract base. Seven states are
 * singletons reached through INSTANCE, so reference comparison identifies them. Failed carries an
 * optional error code, and Idle has no shared instance.
 */
package com.drabenex.xmediator.core.domain.native_;

public abstract class NativeAdState {

    public static final class Clicked extends NativeAdState {
        public static final Clicked INSTANCE = new Clicked();
    }

    public static final class Destroyed extends NativeAdState {
        public static final Destroyed INSTANCE = new Destroyed();
    }

    public static final class Expired extends NativeAdState {
        public static final Expired INSTANCE = new Expired();
    }

    public static final class Failed extends NativeAdState {
        /**
         * Null when the failure came without a code, as the no-argument constructor leaves it.
         */
        public final Integer errorCode;

        public Failed() {
            this.errorCode = null;
        }

        public Failed(Integer errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * With no INSTANCE here, two separately created Idle objects are not the same reference.
     */
    public static final class Idle extends NativeAdState {
    }

    public static final class Loading extends NativeAdState {
        public static final Loading INSTANCE = new Loading();
    }

    public static final class Paused extends NativeAdState {
        public static final Paused INSTANCE = new Paused();
    }

    public static final class Ready extends NativeAdState {
        public static final Ready INSTANCE = new Ready();
    }

    public static final class Shown extends NativeAdState {
        public static final Shown INSTANCE = new Shown();
    }
}
