/*
 * Bridges Java code to the native engine's mixer tracks. Native setters address a track by column
 * index. Listeners for track values go through NotificationCenter under TargetType.TRACK, either
 * as each value comes or time-synced. As in RLPlayer, a ListenableParam's ordinal is both the
 * parameter id sent to NotificationCenter and the index into callbackSignature.
 */
package com.evlevan.common.nativeInterface;

public class RLTrack {

    public static enum ListenableParam {
        VU_METER, FILTER, VOLUME, MUTE_ENABLED, FX_ENABLED, FX_PARAM, EQ_LOW, EQ_MID, EQ_HIGH, _FX_SELECTION
    }

    public static enum SettableParam {
        VOLUME_VALUE, FILTER_VALUE, MUTE, EQ_L, EQ_M, EQ_H, COLOR_ID
    }

    /**
     * Kept in ListenableParam order. FX_PARAM is the only callback with two arguments, a float
     * array and an int; every other entry takes a single float or int.
     */
    private static final String[] callbackSignature = new String[]{"(F)V", // VU_METER
            "(F)V", // FILTER
            "(F)V", // VOLUME
            "(I)V", // MUTE_ENABLED
            "(I)V", // FX_ENABLED
            "([FI)V", // FX_PARAM
            "(F)V", // EQ_LOW
            "(F)V", // EQ_MID
            "(F)V", // EQ_HIGH
            "(I)V"  // _FX_SELECTION
    };

    public void registerListener(int idx, ListenableParam paramToListen,
                                 String method, Object target) {
        String targetType = NotificationCenter.getClassName(target);
        NotificationCenter.instance.registerListener(
                NotificationCenter.TargetType.TRACK, idx, paramToListen.ordinal(), targetType, method, callbackSignature[paramToListen.ordinal()], target);
    }

    /**
     * Same as registerListener, but the value is delivered once per frame by
     * RLEngine.refreshAllListeners.
     */
    public void registerTimeSyncedListener(int idx, ListenableParam paramToListen,
                                           String method, Object target) {
        String targetType = NotificationCenter.getClassName(target);
        NotificationCenter.instance.registerTimeSyncedListener(
                NotificationCenter.TargetType.TRACK, idx, paramToListen.ordinal(), targetType, method, callbackSignature[paramToListen.ordinal()], target);
    }

    public void unRegisterListener(int idx, ListenableParam param, Object target) {
        NotificationCenter.instance.unRegisterListenerForOneParam(
                NotificationCenter.TargetType.TRACK, idx, param.ordinal(), target);
    }

    public void unRegisterListener(int idx, Object target) {
        NotificationCenter.instance.unRegisterListener(
                NotificationCenter.TargetType.TRACK, idx, target);
    }

    /**
     * Every SettableParam goes through this one float setter, MUTE and COLOR_ID included, so those
     * values are passed as float numbers.
     */
    public native void setParam(int colIdx, SettableParam param, float value);

    public native void setRoll(int colIdx, boolean enable, float rate);

    final void volumeHasChanged(int paneDrawerIndex, double d) {
    }

    public native void enableFx(int colIdx, boolean on);

    public native void selectFx(int colIdx, RLEngine.Fx_Type type);

    public native void setFxParam(int colIdx, float paramIdx, float paramValue);

}
