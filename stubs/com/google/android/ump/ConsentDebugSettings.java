// Stand-in for the Google User Messaging Platform SDK (not its real code): only the members the CMP provider calls.
package com.google.android.ump;

import android.content.Context;

/**
 * Nothing in this stub reads the kept geography or testing flag, so they change no consent result,
 * unlike the UMP SDK.
 */
public final class ConsentDebugSettings {
    private final int debugGeography;
    private final boolean forceTesting;

    private ConsentDebugSettings(int debugGeography, boolean forceTesting) {
        this.debugGeography = debugGeography;
        this.forceTesting = forceTesting;
    }

    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_REGULATED_US_STATE = 3;
        public static final int DEBUG_GEOGRAPHY_OTHER = 4;

        private DebugGeography() {}
    }

    public static final class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private boolean forceTesting;

        public Builder(Context context) {}

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder setForceTesting(boolean forceTesting) {
            this.forceTesting = forceTesting;
            return this;
        }

        public ConsentDebugSettings build() { return new ConsentDebugSettings(debugGeography, forceTesting); }
    }
}
