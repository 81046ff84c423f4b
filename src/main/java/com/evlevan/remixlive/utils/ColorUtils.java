package com.evlevan.remixlive.utils;

/**
 * The three palettes share indexes, so one color ID picks the matching entry in each. All three
 * hold 16 entries.
 */
public final class ColorUtils {

    public static int SEQUENCE_COLOR_ID = -2;

    private static final int[] padPassiveColors = new int[]{
            0xFF263C59,
            0xFF28565E,
            0xFF35573E,
            0xFF1B5C39,
            0xFF35495E,
            0xFF4B535F,
            0xFF454056,
            0xFF50325F,
            0xFF542627,
            0xFF593134,
            0xFF593E4C,
            0xFF583041,
            0xFF5A3927,
            0xFF593E37,
            0xFF59533A,
            0xFF555419,
    };

    private static final int[] padActiveColor = new int[]{
            0xFF3286EA,
            0xFF3BEAFC,
            0xFF6EEC7D,
            0xFF00FF68,
            0xFF6EB6FF,
            0xFFC7DDFF,
            0xFFAF91E2,
            0xFFDD56FF,
            0xFFE8281E,
            0xFFFF5454,
            0xFFFF89B6,
            0xFFFB548D,
            0xFFFF7A16,
            0xFFFF8A60,
            0xFFFFDF6F,
            0xFFF1E300,
    };

    private static final int[] padActiveCenterColor = new int[]{
            0xFF44AFF2,
            0xFF91F3FD,
            0xFF98F3AD,
            0xFF00FC92,
            0xFF99D2FF,
            0xFFD9E9FF,
            0xFFC6B2E8,
            0xFFE878FF,
            0xFFF0372E,
            0xFFFF7070,
            0xFFFFACCB,
            0xFFFC70B2,
            0xFFFFA529,
            0xFFFFB180,
            0xFFFFE994,
            0xFFF6ED00,
    };


    public static int getPadPassiveColor(int colorID) {
        if (colorID == SEQUENCE_COLOR_ID) {
            return 0xFF3E4044;
        }
        // -2 gives the sequence gray. IDs of 16 or more give opaque white.
        return colorID < padPassiveColors.length ? padPassiveColors[colorID] : 0xFFFFFFFF;
    }

    public static int getPadActiveColor(int colorID) {
        // IDs outside 0..15 fall back to a fixed gray. The gradient center lookup below does the
        // same with its own gray.
        return colorID < padActiveColor.length && colorID >= 0 ? padActiveColor[colorID] : 0xFF6D727B;
    }

    public static int getPadGradientCenterColor(int colorID) {
        return colorID < padActiveCenterColor.length && colorID >= 0 ? padActiveCenterColor[colorID] : 0xFF97A3B6;
    }

    /**
     * Columns 0 to 7 map to fixed palette indexes, e.g. column 0 gets 9 and column 7 gets 4. Any
     * other column gets 0.
     */
    public static int getColorIDForCol(int colNo) {
        int colorID;
        switch (colNo) {
            case 0:
                colorID = 9;
                break;
            case 1:
                colorID = 13;
                break;
            case 2:
                colorID = 14;
                break;
            case 3:
                colorID = 2;
                break;
            case 4:
                colorID = 1;
                break;
            case 5:
                colorID = 10;
                break;
            case 6:
                colorID = 6;
                break;
            case 7:
                colorID = 4;
                break;
            default:
                colorID = 0;
        }
        return colorID;
    }

    /**
     * Counted on the active palette. The passive and center arrays have the same length.
     */
    public static int getNumColors() {
        return padActiveColor.length;
    }


}
