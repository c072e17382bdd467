package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK, which no registry here serves: with() marks the kits started and
 * reports nowhere.
 */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Unlike Fabric, this only marks the kits started.
     */
    public static void with(Context context, Kit... kits) {
        if (kits == null) {
            return;
        }
        for (Kit kit : kits) {
            if (kit != null) {
                kit.started = true;
            }
        }
    }
}
