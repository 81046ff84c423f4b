package com.evlevan.common.utils;

import com.evlevan.common.nativeInterface.RLEngine;

/**
 * FX order shown to the user and FX names used in pack JSON files ("effect_name").
 */
public final class FXUtils {

    private FXUtils() {
    }

    /**
     * Fx_Type ordinals in the order the FX selector steps through them; index 0 is NONE. It holds
     * every Fx_Type, so an FX index runs over the same range as the ordinals. Sent to the engine
     * at start-up (RLEngine.setFxUIList).
     */
    public static final int[] fxUIList = buildFxUIList();

    private static int[] buildFxUIList() {
        RLEngine.Fx_Type[] types = RLEngine.Fx_Type.values();
        int[] list = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            list[i] = types[i].ordinal();
        }
        return list;
    }

    /**
     * Position of the FX in fxUIList, or -1 if it is not listed.
     */
    public static int getFxIndexFromFxType(RLEngine.Fx_Type fxType) {
        if (fxType == null) {
            return -1;
        }
        for (int i = 0; i < fxUIList.length; i++) {
            if (fxUIList[i] == fxType.ordinal()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * FX at that position of fxUIList; NONE for a position outside the list.
     */
    public static RLEngine.Fx_Type getTypeFromFxIndex(int fxIndex) {
        if (fxIndex < 0 || fxIndex >= fxUIList.length) {
            return RLEngine.Fx_Type.NONE;
        }
        return RLEngine.Fx_Type.values()[fxUIList[fxIndex]];
    }

    /**
     * The name written to pack JSON: the Fx_Type constant name, e.g. "PING_PONG_DELAY".
     */
    public static String getStringNameFromFxType(RLEngine.Fx_Type fxType) {
        return fxType.name();
    }

    /**
     * Reverse of getStringNameFromFxType, ignoring case. An unknown or empty name gives NONE.
     */
    public static RLEngine.Fx_Type getFxTypeFromStringName(String name) {
        for (RLEngine.Fx_Type fxType : RLEngine.Fx_Type.values()) {
            if (fxType.name().equalsIgnoreCase(name)) {
                return fxType;
            }
        }
        return RLEngine.Fx_Type.NONE;
    }
}
