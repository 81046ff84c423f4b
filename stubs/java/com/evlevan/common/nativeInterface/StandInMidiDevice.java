package com.evlevan.common.nativeInterface;

/**
 * Stand-in for a MIDI device (hardware), used by tests: plugs a device into the native engine
 * stand-in (stubs/native-lib/midi.c), pulls it out, and sends MIDI messages from it. Not part of
 * the app.
 * <p>
 * The engine reports a connection or disconnection to the RLEngine.ListenableParam
 * MIDI_DEVICE_ID_CONNECT listeners with the device's id, once MIDI is started
 * (RLEngine.delayedMidiInit), and answers RLEngine.getMidiDeviceInfo(id) with name and identifier.
 */
public final class StandInMidiDevice {

    static {
        System.loadLibrary("native-lib");
    }

    private StandInMidiDevice() {
    }

    /**
     * Connects a device; a known identifier connects again with the same id. Returns the id.
     */
    public static native int connect(String name, String identifier);

    public static native void disconnect(String identifier);

    /**
     * One MIDI message from the connected device, e.g. note-on 0x90 | channel, note, velocity.
     */
    public static native void send(String identifier, int status, int data1, int data2);
}
