package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers analytics kit, which no registry here serves: a custom event goes to
 * the log (tag "Answers") and is kept nowhere. It never throws.
 */
public final class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    /**
     * Always a ready instance here, while the real one comes from Fabric and is null until
     * Fabric.with has started an Answers kit.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        if (event != null) {
            Log.i(TAG, event.name + " " + event.attributes);
        }
    }
}
