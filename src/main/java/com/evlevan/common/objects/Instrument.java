package com.evlevan.common.objects;

/**
 * A sample instrument (sampleTracks.instrumentId) with its name, icon and the family whose color
 * pads take. InstrumentUtils hands out one shared instance per instrument, so instances compare by
 * identity.
 */
public final class Instrument {

    /**
     * Families share a pad color; ColorUtils looks the color up by ordinal, so the order matters.
     */
    public enum Family {
        NONE, DRUMS, BASS, SYNTH, KEYS, ACOUSTIC, VOCALS, FX
    }

    public final int nameRes;
    /**
     * Drawable of the instrument's icon; negative when it has none.
     */
    public final int iconRes;
    public final Family family;

    public Instrument(int nameRes, int iconRes, Family family) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.family = family;
    }
}
