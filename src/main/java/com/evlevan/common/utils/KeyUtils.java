package com.evlevan.common.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Musical key names. A key id (the keyId columns of packs and samples) is the index of its name in
 * StandardKeys: ids 0 to 11 are the major keys from C to B, ids 12 to 23 the minor keys from Cm to
 * Bm. -1 means no key.
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    /**
     * The names as written in pack and sample JSON files ("key" fields).
     */
    public static final List<String> StandardKeys = Collections.unmodifiableList(Arrays.asList(
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B",
            "Cm", "C#m", "Dm", "D#m", "Em", "Fm", "F#m", "Gm", "G#m", "Am", "A#m", "Bm"
    ));

    /**
     * Shown for a key id outside StandardKeys, such as -1 for "no key".
     */
    public static final String NO_KEY = "-";

    public static String getStandardKeyFromIndex(int keyIndex) {
        if (keyIndex < 0 || keyIndex >= StandardKeys.size()) {
            return NO_KEY;
        }
        return StandardKeys.get(keyIndex);
    }
}
