package com.evlevan.common.nativeInterface;

/**
 * Song (timeline) side of the mixer columns. Indices run from 0 to 2 * numTracks - 1: the
 * columns of the loop grid, then those of the sequence grid.
 */
public class RLSongTracks {

    /**
     * CONTROLLED_BY_TIMELINE tells a column whether the song timeline is driving it.
     */
    public static enum ListenableParam {
        CONTROLLED_BY_TIMELINE
    }

    /**
     * Indexed by ListenableParam ordinal.
     */
    private static final String[] callbackSignature = new String[]{
            "(Z)V"  // CONTROLLED_BY_TIMELINE
    };

    public void registerListener(int idx, ListenableParam paramToListen, String method, Object target) {
        String targetType = NotificationCenter.getClassName(target);
        NotificationCenter.instance.registerListener(
                NotificationCenter.TargetType.SONG_TRACK, idx, paramToListen.ordinal(), targetType, method, callbackSignature[paramToListen.ordinal()], target);
    }

    /**
     * Removes all of this target's listeners on column idx at once.
     */
    public void unRegisterListener(int idx, Object target) {
        NotificationCenter.instance.unRegisterListener(
                NotificationCenter.TargetType.SONG_TRACK, idx, target);
    }
}
