package com.evlevan.common.controllers;

/**
 * Told, on the main thread, how the transient pads of a grid type move: a pad still playing when a
 * project is mixed into the next one is about to carry on as a transient pad, has carried on, or
 * has stopped and been unloaded.
 */
public interface TransientPadListener {
    void onTransientPadWillTransfer(TransientPadController transientPadController);

    void onTransientPadDidTransfer(TransientPadController transientPadController);

    void onTransientPadDidUnload(TransientPadController transientPadController);
}
