/*
 * Models the span a capping rule counts over: the whole lifetime, the current session, or a
 * rolling window of a kotlin Duration held as its raw long. Lifetime and Session are singletons
 * with fixed hash codes and equality by type. RollingWindow compares, hashes and prints through
 * Duration's inline-class helpers.
 */
package com.drabenex.xmediator.core.domain.capping.domain.entities;

import kotlin.time.Duration;

public abstract class CappingPeriod {

    public static final class Lifetime extends CappingPeriod {
        public static final Lifetime INSTANCE = new Lifetime();

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Lifetime)) return false;

            // Any Lifetime object equals this one, so a second instance still matches the
            // singleton and shares its fixed hash.
            return true;
        }

        @Override
        public final int hashCode() {
            return 451908345;
        }

        @Override
        public final String toString() {
            return "Lifetime";
        }
    }

    public static final class Session extends CappingPeriod {
        public static final Session INSTANCE = new Session();

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Session)) return false;

            // Equality by type alone, as for Lifetime, so every Session object is interchangeable
            // with INSTANCE.
            return true;
        }

        @Override
        public final int hashCode() {
            return 444558694;
        }

        @Override
        public final String toString() {
            return "Session";
        }
    }

    public static final class RollingWindow extends CappingPeriod {
        /**
         * Raw encoded value of a kotlin Duration, not plain milliseconds, so read it only through
         * the Duration helpers.
         */
        public final long duration;

        public RollingWindow(long duration) {
            this.duration = duration;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof RollingWindow)) return false;

            RollingWindow that = (RollingWindow) o;

            if (!Duration.equals_impl0(duration, that.duration)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Duration.hashCode_impl(duration);
        }

        @Override
        public String toString() {
            // Prints the duration in Duration's readable form rather than the raw long.
            return "RollingWindow(duration=" + Duration.toString_impl(duration) + ")";
        }
    }

}
