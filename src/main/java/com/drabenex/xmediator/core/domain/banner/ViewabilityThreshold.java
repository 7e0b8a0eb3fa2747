/*
 * Describes a viewability threshold either as a float percentage or as a long point count. Each is
 * a value class whose equality, hash and text come from its single field.
 */
package com.drabenex.xmediator.core.domain.banner;

public abstract class ViewabilityThreshold {

    public static final class Percentage extends ViewabilityThreshold {
        public final float value;

        public Percentage(float value) {
            this.value = value;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            // instanceof is false for null, so equals(null) returns false without a separate
            // check.
            if (!(o instanceof Percentage)) return false;

            Percentage that = (Percentage) o;
            // Float.compare treats NaN as equal to NaN and tells 0.0f from -0.0f, unlike ==, which
            // keeps equals consistent with Float.hashCode.
            return Float.compare(value, that.value) == 0;
        }

        @Override
        public final int hashCode() {
            return Float.hashCode(value);
        }

        @Override
        public final String toString() {
            return "Percentage(value=" + value + ")";
        }
    }

    public static final class Points extends ViewabilityThreshold {
        public final long value;

        public Points(long value) {
            this.value = value;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Points)) return false;

            Points points = (Points) o;
            // Plain == is exact for longs, and Long.hashCode gives equal values equal hashes.
            return value == points.value;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(value);
        }

        @Override
        public final String toString() {
            return "Points(value=" + value + ")";
        }
    }
}
