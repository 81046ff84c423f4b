/*
 * Bridges Java code to the native engine's sample players. Static helpers turn a grid, row and
 * column into a flat player index and back. Two enums name the values a player can report or take,
 * and the native methods act on the one player chosen by that index. Listeners go through
 * NotificationCenter under TargetType.PLAYER, keyed by player index and by the ordinal of a
 * ListenableParam, with the callback signature looked up by that same ordinal. The index helpers
 * read the grid sizes from RLEngine.instance on every call, so the engine must exist first and the
 * results follow its current sizes.
 */
package com.evlevan.common.nativeInterface;

public class RLPlayer {

    public static final int PLAYER_FREE = -1;
    public static final int PLAYER_OFF = 0;
    public static final int PLAYER_WAITOFF = 1;
    public static final int PLAYER_ON = 2;
    public static final int PLAYER_WAITON = 3;
    public static final int PLAYER_RECORD_WAITON = 4;
    public static final int PLAYER_RECORD_ON = 5;
    public static final int PLAYER_RECORD_WAITOFF = 6;
    public static final int PLAYER_FADEOUT = 7;
    public static final int PLAYER_WAIT_RETRIG = 8;

    /**
     * Preview players come after all the grid players, one per column: with numTotalPlayers at
     * 128, column 2 gives index 130.
     */
    public static int previewPlayerIndex(int col) {
        return RLEngine.instance.numTotalPlayers + col;
    }

    public static int playerIndex(int grid, int col, int row) {
        // Grids follow one another, and within a grid each row of numTracks players follows the
        // previous row. With 8 tracks and 64 players per grid, grid 0, row 1, column 5 gives 0 + 8
        // + 5 = 13. A column at or past numTracks lands on an index of the next row.
        return ((RLEngine.instance.numPlayersByGrid * grid) + (RLEngine.instance.numTracks * row) + col);
    }

    public static int padIndexInGrid(int col, int row) {
        // Same layout without the grid offset, so the result does not depend on the grid and
        // matches padIndexFromPlayerIndex for the same pad.
        return ((RLEngine.instance.numTracks * row) + col);
    }

    public static int padIndexFromPlayerIndex(int gridType, int playerIndex) {
        // Subtracts the grid's offset: with 64 players per grid, player 13 of grid 0 and player 77
        // of grid 1 are both pad 13. The grid passed must be the one the player belongs to, or the
        // result falls outside 0 to numPlayersByGrid - 1.
        return (playerIndex - (RLEngine.instance.numPlayersByGrid * gridType));
    }

    /**
     * Row and column of a player inside its grid: the grid offset is taken off first, so with 8
     * tracks and 64 players per grid, player 83 of grid 1 is row 2, column 3.
     */
    public static int rowIndex(int gridType, int playerIndex) {
        return rowIndexFromPadIndex(padIndexFromPlayerIndex(gridType, playerIndex));
    }

    public static int colIndex(int gridType, int playerIndex) {
        return colIndexFromPadIndex(padIndexFromPlayerIndex(gridType, playerIndex));
    }

    /**
     * Inverse of padIndexFromPlayerIndex: pad 19 of grid 1 (64 per grid) is player 83.
     */
    public static int playerIndexFromPadIndex(int gridType, int padIndex) {
        return (RLEngine.instance.numPlayersByGrid * gridType) + padIndex;
    }

    public static int rowIndexFromPadIndex(int padIndex) {
        // Integer division: with 8 tracks, pad 13 is row 1, since 13 / 8 = 1.
        return (padIndex / RLEngine.instance.numTracks);
    }

    public static int colIndexFromPadIndex(int padIndex) {
        // Remainder of the same division: with 8 tracks, pad 13 is column 5, since 13 % 8 = 5.
        return (padIndex % RLEngine.instance.numTracks);
    }

    /**
     * JNI method signatures indexed by ListenableParam ordinal, so entry n must describe the
     * callback of constant n. "(I)V" takes an int and "(F)V" takes a float, and neither returns a
     * value. Adding, removing or reordering a ListenableParam constant needs the same change here,
     * or a listener gets the wrong signature or an ArrayIndexOutOfBoundsException.
     */
    private static final String[] callbackSignature = new String[] {
            "(I)V", // PROGRESS_STEP
            "(F)V", // PROGRESS_PERCENT
            "(I)V", // STATE
            "(F)V", // _START
            "(F)V", // _END
            "(F)V", // _ATTACK
            "(F)V", // _DECAY
            "(F)V", // _SUSTAIN
            "(F)V", // _RELEASE
            "(F)V", // _BPM
            "(I)V", // _REVERSE
            "(F)V", // _PAN
            "(F)V", // _QUANTIZE
            "(F)V", // _REPEAT
            "(F)V", // _GAIN
            "(I)V", // _BEATS
            "(I)V", // _PITCH
            "(I)V", // _SMP_LOADED
            "(I)V", // _PLAY_MODE
            "(I)V", // _LINK_LAUNCHER
            "(I)V", // _LINK_IDX
            "(I)V", // _SHOCK_IDX
            "(F)V", // _REPLAY_QUANTIZE
            "(F)V", // _DURATION
            "(F)V", // _CUT_START
            "(F)V", // _CUT_END
            "(F)V", // _CUT_BEATS_FLOAT
            "(F)V", // _BIFILTER
            "(F)V", // _PAD_FADE_IN
            "(F)V", // _PAD_FADE_OUT
            "(F)V", // _PAD_FADE_IN_EFFECTIVE
            "(F)V", // _PAD_FADE_OUT_EFFECTIVE
            "(F)V", // _SEEK_IN_PROGRESS
            "(F)V", // _PROGRESS_BEATS
            "(I)V", // _RECORD_PRECOUNT_BEAT
            "(I)V", // _SMP_UPDATED
            "(I)V", // _NOTEITEM_SUBSET_UPDATED
            "(I)V", // _HAS_GHOST_NOTES
            "(I)V", // _SEQUENCE_UNDO_POSSIBLE
            "(I)V", // _SEQUENCE_REDO_POSSIBLE
            "(I)V", // _CREATE_ROLLING_SEQUENCE
            "(I)V"  // _DELETE_ROLLING_SEQUENCE
    };

    /**
     * The ordinal, not the name, is what NotificationCenter receives as the parameter id, so the
     * order of these constants must stay aligned with callbackSignature.
     */
    public static enum ListenableParam {
        PROGRESS_STEP, PROGRESS_PERCENT, STATE,
        _START, _END, _ATTACK, _DECAY, _SUSTAIN, _RELEASE, _BPM, _REVERSE, _PAN, _QUANTIZE, _REPEAT, _GAIN, _BEATS, _PITCH,
        _SMP_LOADED, _PLAY_MODE, _LINK_LAUNCHER, _LINK_IDX, _SHOCK_IDX, _REPLAY_QUANTIZE, _DURATION,
        _CUT_START, _CUT_END, _CUT_BEATS_FLOAT, _BIFILTER, _PAD_FADE_IN, _PAD_FADE_OUT,
        _PAD_FADE_IN_EFFECTIVE, _PAD_FADE_OUT_EFFECTIVE, _SEEK_IN_PROGRESS, _PROGRESS_BEATS, _RECORD_PRECOUNT_BEAT,
        _SMP_UPDATED, _NOTEITEM_SUBSET_UPDATED, _HAS_GHOST_NOTES, _SEQUENCE_UNDO_POSSIBLE, _SEQUENCE_REDO_POSSIBLE,
        _CREATE_ROLLING_SEQUENCE, _DELETE_ROLLING_SEQUENCE
    };

    /**
     * The ordinals are the keys of setParamsFloat.
     */
    public static enum SettableFloatParameter {
        GAIN, PAN, QUANTIZE, REPEAT, START, END, ATTACK, DECAY, SUSTAIN, RELEASE, BPM,REPLAY_QUANTIZE,
        CUT_START, CUT_END, BEATS_FLOAT, BIFILTER, PAD_FADE_IN, PAD_FADE_OUT
    }

    /**
     * The ordinals are the keys of setParamsInt.
     */
	public static enum SettableIntParameter {
        REVERSE,PLAY_MODE, BEATS, PITCH, LINK_LAUNCHER, LINK_IDX, SHOCK_IDX,
        KEY, SCALE, SOURCE_KEY, SOURCE_SCALE, APPLY_SEQUENCE_QUANTIZE, UNDO_SEQUENCE, REDO_SEQUENCE,
        SAVE_ROLLING_SEQUENCE, DISCARD_ROLLING_SEQUENCE
    }

    /**
     * The callback is described by the class name of target, the method name and the signature
     * chosen for paramToListen. idx picks the player.
     */
    public void registerListener(int idx, ListenableParam paramToListen,
                                 String method, Object target) {
        String targetType = NotificationCenter.getClassName(target);
        NotificationCenter.instance.registerListener(
                NotificationCenter.TargetType.PLAYER, idx, paramToListen.ordinal(), targetType, method,
				callbackSignature[paramToListen.ordinal()], target);
    }

    /**
     * Same as registerListener, but the value is delivered once per frame by
     * RLEngine.refreshAllListeners.
     */
    public void registerTimeSyncedListener(int idx, ListenableParam paramToListen,
                                           String method, Object target) {
        String targetType = NotificationCenter.getClassName(target);
        NotificationCenter.instance.registerTimeSyncedListener(
                NotificationCenter.TargetType.PLAYER, idx, paramToListen.ordinal(), targetType, method,
                callbackSignature[paramToListen.ordinal()], target);
    }

    /**
     * Removes target's listener for one parameter of player idx only. The overload below, which
     * takes no parameter, hands the whole player idx to NotificationCenter.unRegisterListener.
     */
    public void unRegisterListener(int idx, ListenableParam param, Object target) {
        NotificationCenter.instance.unRegisterListenerForOneParam(
                NotificationCenter.TargetType.PLAYER, idx, param.ordinal(), target);
    }

    public void unRegisterListener(int idx, Object target) {
        NotificationCenter.instance.unRegisterListener(
                NotificationCenter.TargetType.PLAYER, idx, target);
    }

    public native void setParamInt(int idx, SettableIntParameter param, int value);
    public native void setParamFloat(int idx, SettableFloatParameter param, float value);
	public native int getWaveform(int idx, float[] some, double a, double b);
    public native void moveADSRValue(int idx, SettableFloatParameter param, float value);
    public native void setState(int idx, boolean playstate);
    public native void setTrackIdx(int idx, int trackidx);
    public native void setRecordState(int idx, boolean isRecording);
    public native void computeBeats(int idx);
    public native void snapEnd(int idx, boolean snap);
    public native void setParams(int idx, float[] floatParams, int[] intParams);
    public native int loadSample(int index, String fileName);
    public native boolean saveSample(int folderIdx, String path);
    public native boolean analyseSample(String sampleName, float bpm, float[] extAnalysis);
    /**
     * keys are SettableFloatParameter / SettableIntParameter ordinals, values in the same order.
     */
    public native void setParamsFloat(int idx, int[] keys, float[] values);
    /**
     * Int counterpart of setParamsFloat: keys are SettableIntParameter ordinals, and values[i]
     * belongs to keys[i].
     */
    public native void setParamsInt(int idx, int[] keys, int[] values);
    public native void forceState(int idx, int state);
    public native void setPressedState(int idx, boolean pressed);
    public native int getPlayerState(int idx);
    public native void setTimeStretch(int idx, boolean timeStretch);
    public native void cutSample(int idx, boolean isStart, float value);
    public native long getDurationInMs(int idx);
    public native double getLengthInBeats(int idx);
    public native void requestNormalSeek(int idx, float ratio);
    public native void clearSequenceRange(int idx, float startBeat, float endBeat);
    public native void cropSequenceRange(int idx, float startBeat, float endBeat);
    public native void deleteSequenceRange(int idx, float startBeat, float endBeat);
    public native void duplicateSequenceRange(int idx, float startBeat, float endBeat);
    public final int ANALYSIS_RESULT_BPM = 0;
    public final int ANALYSIS_RESULT_BEATS = 1;
    public final int ANALYSIS_RESULT_DURATION = 2;
    public final int ANALYSIS_RESULT_SAMPLERATE = 3;
}
