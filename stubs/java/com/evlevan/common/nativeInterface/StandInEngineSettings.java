package com.evlevan.common.nativeInterface;

/**
 * Stand-in read-back, used by tests: the settings that the app handed to the native engine
 * stand-in (stubs/native-lib/engine.c), which the real engine keeps to itself. Not part of the app.
 */
public final class StandInEngineSettings {

    static {
        System.loadLibrary("native-lib");
    }

    private StandInEngineSettings() {
    }

    /**
     * hqRecording, oneShotRetrigger, liveSet, stemsExport (1 or 0), ablQuantum, stemsFormat,
     * stemsOggQuality, metronomeFiles (1 when both metronome sounds are set), or stemsSampleRate /
     * stemsBitDepth of a StemExportFormat ordinal; -1 for another name.
     */
    public static native int get(String name, int formatIndex);
}
