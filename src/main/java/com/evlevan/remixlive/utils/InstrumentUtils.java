package com.evlevan.remixlive.utils;

import com.evlevan.remixlive.R;

public final class InstrumentUtils {
    /**
     * IDs 1 to 14 map to instrument names. 0 and any unknown ID give the "none" string.
     */
    public static int getStringResIdFromInstrumentId(int id) {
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
            case 0:
            default:
                return R.string.none;
        }
    }

}
