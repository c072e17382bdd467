package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's kit base type, which no registry here serves: a kit only knows
 * whether Fabric.with has started it.
 */
public abstract class Kit {

    volatile boolean started;
}
