package com.evlevan.common.utils;

/**
 * Splits a key id (see KeyUtils.StandardKeys) into the root note and scale values the engine's
 * KEY / SCALE player parameters take.
 */
public final class KeyboardUtils {

    public static final int SCALE_MAJOR = 0;
    public static final int SCALE_MINOR = 1;

    private static final int NOTES_PER_OCTAVE = 12;

    private KeyboardUtils() {
    }

    /**
     * Root note from 0 (C) to 11 (B). -1 when the sample has no key.
     */
    public static int convertSampleKeyToRootNote(int keyId) {
        if (keyId < 0 || keyId >= KeyUtils.StandardKeys.size()) {
            return -1;
        }
        return keyId % NOTES_PER_OCTAVE;
    }

    /**
     * SCALE_MAJOR or SCALE_MINOR. -1 when the sample has no key.
     */
    public static int convertSampleKeyToScale(int keyId) {
        if (keyId < 0 || keyId >= KeyUtils.StandardKeys.size()) {
            return -1;
        }
        return keyId < NOTES_PER_OCTAVE ? SCALE_MAJOR : SCALE_MINOR;
    }
}
