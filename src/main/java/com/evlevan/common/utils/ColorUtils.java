package com.evlevan.common.utils;

import com.evlevan.common.R;
import com.evlevan.common.objects.Instrument;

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
        // -2 gives the sequence gray. Any other ID outside 0..15 gives opaque white.
        return colorID < padPassiveColors.length && colorID >= 0 ? padPassiveColors[colorID] : 0xFFFFFFFF;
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
     * Names of the 16 palette colors, same indexes as the palettes above. Used to name the default
     * user collections.
     */
    private static final int[] colorNames = new int[]{
            R.string.color_blue,
            R.string.color_cyan,
            R.string.color_green,
            R.string.color_lime,
            R.string.color_sky,
            R.string.color_ice,
            R.string.color_lavender,
            R.string.color_violet,
            R.string.color_red,
            R.string.color_coral,
            R.string.color_pink,
            R.string.color_rose,
            R.string.color_orange,
            R.string.color_salmon,
            R.string.color_yellow,
            R.string.color_lemon,
    };

    /**
     * String resource naming the color. IDs outside 0..15 are named gray, like the gray that
     * getPadActiveColor gives them.
     */
    public static int getNameResByColorId(int colorID) {
        return colorID >= 0 && colorID < colorNames.length ? colorNames[colorID] : R.string.color_grey;
    }

    /**
     * Palette index of an active color (the value stored for a user collection), or -1 when the
     * color is not in the palette.
     */
    public static int getColorIDForColor(int color) {
        for (int i = 0; i < padActiveColor.length; i++) {
            if (padActiveColor[i] == color) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Active color of a mixer channel (column).
     */
    public static int getActiveColorForChannel(int channelIdx) {
        return getPadActiveColor(getColorIDForCol(channelIdx));
    }

    /**
     * Black or white, whichever reads better on the active color of that ID.
     */
    public static int getForegroundContrastColorByColorId(int colorID) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(getPadActiveColor(colorID)) > 0.5
                ? 0xFF000000 : 0xFFFFFFFF;
    }

    /**
     * The color with its alpha replaced, alpha from 0 to 255.
     */
    public static int getColorWithAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Parses a store color given in RGBA order: "#RRGGBBAA", "#RRGGBB" (opaque) or
     * "rgba(r, g, b, a)" with r, g, b from 0 to 255 and a from 0 to 1. Returns an Android ARGB
     * color int. Throws NumberFormatException for anything else.
     */
    public static int parseRGBAColor(String rgbaColor) {
        String value = rgbaColor.trim();
        if (value.startsWith("rgb")) {
            String[] parts = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).split(",");
            int red = Integer.parseInt(parts[0].trim());
            int green = Integer.parseInt(parts[1].trim());
            int blue = Integer.parseInt(parts[2].trim());
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
        String hex = value.startsWith("#") ? value.substring(1) : value;
        long rgba = Long.parseLong(hex, 16);
        if (hex.length() == 8) {
            return (int) (((rgba & 0xFF) << 24) | (rgba >>> 8));
        }
        if (hex.length() == 6) {
            return (int) (0xFF000000L | rgba);
        }
        throw new NumberFormatException("Not an RGBA color: " + rgbaColor);
    }

    /**
     * Palette index of each InstrumentUtils family, by family ordinal (NONE, DRUMS, BASS, SYNTH,
     * KEYS, ACOUSTIC, VOCALS, FX). -1: no palette color, gray is used.
     */
    private static final int[] familyColorIDs = new int[]{-1, 8, 0, 7, 14, 12, 10, 1};

    /**
     * Color of an instrument family: the passive (dark) palette or the active one.
     */
    public static int getPadColorForInstrumentFamily(int familyOrdinal, boolean passive) {
        int colorID = familyOrdinal >= 0 && familyOrdinal < familyColorIDs.length ? familyColorIDs[familyOrdinal] : -1;
        if (colorID < 0) {
            return passive ? 0xFF3E4044 : getPadActiveColor(colorID);
        }
        return passive ? getPadPassiveColor(colorID) : getPadActiveColor(colorID);
    }

    /**
     * Color of the instrument's family; an unknown instrument id gets the gray of "no instrument".
     */
    public static int getPadColorFromInstrumentId(int instrumentId, boolean passive) {
        Instrument instrument = InstrumentUtils.getInstrumentFromInstrumentId(instrumentId);
        return getPadColorForInstrumentFamily(instrument != null ? instrument.family.ordinal() : 0, passive);
    }

    /**
     * Counted on the active palette. The passive and center arrays have the same length.
     */
    public static int getNumColors() {
        return padActiveColor.length;
    }


}
