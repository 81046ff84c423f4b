/*
 * Maps an integer instrument id either to its shared Instrument entry or to a name string
 * resource, and both lookups use the same id numbering. ColorUtils reads the entry's family to
 * pick a pad color. Ids out of range get null from the entry lookup and the "none" string from the
 * name lookup.
 */
package com.evlevan.common.utils;

import com.evlevan.common.objects.Instrument;
import com.evlevan.remixlive.R;

public final class InstrumentUtils {

    /**
     * Indexed by instrument id (the instrumentId column), so entries can only be appended. No
     * instrument has an icon drawable (iconRes -1).
     */
    public static final Instrument[] instruments = new Instrument[]{
            new Instrument(R.string.none, -1, Instrument.Family.NONE),
            new Instrument(R.string.drums, -1, Instrument.Family.DRUMS),
            new Instrument(R.string.percs, -1, Instrument.Family.DRUMS),
            new Instrument(R.string.bass, -1, Instrument.Family.BASS),
            new Instrument(R.string.synth, -1, Instrument.Family.SYNTH),
            new Instrument(R.string.lead, -1, Instrument.Family.SYNTH),
            new Instrument(R.string.wind, -1, Instrument.Family.ACOUSTIC),
            new Instrument(R.string.vocals, -1, Instrument.Family.VOCALS),
            new Instrument(R.string.pad, -1, Instrument.Family.SYNTH),
            new Instrument(R.string.rise, -1, Instrument.Family.FX),
            new Instrument(R.string.siren, -1, Instrument.Family.FX),
            new Instrument(R.string.noise, -1, Instrument.Family.FX),
            new Instrument(R.string.keys, -1, Instrument.Family.KEYS),
            new Instrument(R.string.strings, -1, Instrument.Family.ACOUSTIC),
            new Instrument(R.string.guitar, -1, Instrument.Family.ACOUSTIC),
    };

    /**
     * Null for an id with no instrument (negative or past the table).
     */
    public static Instrument getInstrumentFromInstrumentId(int instrumentId) {
        // Both ends are checked so the array index below cannot throw. With 15 entries, id 15
        // gives null and id 14 returns the guitar entry.
        if (instrumentId < 0 || instrumentId >= instruments.length) {
            return null;
        }
        return instruments[instrumentId];
    }
    /**
     * IDs 1 to 14 map to instrument names. 0 and any unknown ID give the "none" string.
     */
    public static int getStringResIdFromInstrumentId(int id) {
        // The switch does not read the table. Each case must keep naming the same string as the
        // table entry at that index, for example id 9 is rise in both.
        switch (id) {
            case 1: {
                return R.string.drums;
            }
            case 2: {
                return R.string.percs;
            }
            case 3: {
                return R.string.bass;
            }
            case 4: {
                return R.string.synth;
            }
            case 5: {
                return R.string.lead;
            }
            case 6: {
                return R.string.wind;
            }
            case 7: {
                return R.string.vocals;
            }
            case 8: {
                return R.string.pad;
            }
            case 9: {
                return R.string.rise;
            }
            case 10: {
                return R.string.siren;
            }
            case 11: {
                return R.string.noise;
            }
            case 12: {
                return R.string.keys;
            }
            case 13: {
                return R.string.strings;
            }
            case 14: {
                return R.string.guitar;
            }
            // Case 0 falls through into default. So id 0, any negative id and any id past 14 all
            // give the none string, where the entry lookup gives the none instrument only for 0
            // and null for the rest.
            case 0:
            default:
                return R.string.none;
        }
    }

}
