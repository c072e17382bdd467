package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core settings, which no registry here serves: the stand-in
 * reports nowhere, so every setting is accepted and changes nothing.
 */
public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public static class Builder {

        /**
         * The flag is ignored here; in the real builder disabled(true) turns crash reporting off.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
