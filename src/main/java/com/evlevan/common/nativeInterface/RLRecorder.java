/*
 * Starts and stops recording through native methods, and relays the recorder's reports to
 * listeners through NotificationCenter under TargetType.RECORDER, always using index 0.
 */
package com.evlevan.common.nativeInterface;

import android.content.Context;

public class RLRecorder {

    private final int numChannels;

    /**
     * Created by RLEngine.init once the engine is initialised; numChannels is the channel count of
     * the recordings (2 for stereo).
     */
    public RLRecorder(Context context, int numChannels) {
        this.numChannels = numChannels;
    }

    /**
     * One callback signature per ListenableParam, by ordinal: MASTER_RECORDING_DURATION delivers a
     * double and the other three deliver an int. The array and the enum must keep the same order.
     */
    private static final String[] callbackSignature = new String[]{"(I)V", "(D)V", "(I)V", "(I)V"};

    public static final int NO_ERROR = 0;
    public static final int CANNOT_CREATE_FILE = 1;
    public static final int CANNOT_CREATE_ENCODER = 2;
    public static final int ISSUE_WITH_MUXER = 3;

    public static enum ListenableParam {STATE, MASTER_RECORDING_DURATION, BUFFER_READY, GET_FREE_BUFFER};

    /**
     * Unlike RLPlayer and RLTrack, there is no time-synced registration here.
     */
    public void registerListener(ListenableParam paramToListen, String method, Object target) {
        String targetType = NotificationCenter.getClassName(target);
        NotificationCenter.instance.registerListener(
                NotificationCenter.TargetType.RECORDER, 0, paramToListen.ordinal(), targetType, method, callbackSignature[paramToListen.ordinal()], target);
    }

    public void unRegisterListener(ListenableParam param, Object target) {
        NotificationCenter.instance.unRegisterListenerForOneParam(
                NotificationCenter.TargetType.RECORDER, 0, param.ordinal(), target);
    }

    public void unRegisterListener(Object target) {
        NotificationCenter.instance.unRegisterListener(
                NotificationCenter.TargetType.RECORDER, 0, target);
    }

    public native int startRecording(String fileName);

    public native void stopRecording();
}
