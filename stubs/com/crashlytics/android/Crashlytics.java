package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics crash-report kit, which no registry here serves: a kit for
 * Fabric.with that reports nowhere.
 */
public class Crashlytics extends Kit {

    /**
     * Private here, though the real Crashlytics has a public no-argument constructor; only the
     * Builder makes one.
     */
    private Crashlytics() {
    }

    public static class Builder {

        /** The core's settings change nothing here: the stand-in reports nowhere. */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
