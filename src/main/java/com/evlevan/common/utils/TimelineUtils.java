package com.evlevan.common.utils;

/**
 * Order of the drum pads in the sequencer's pad rule (the list of note lanes beside the
 * timeline). The lanes go column by column, each column from its top row down, so the pads of one
 * mixer channel sit together: on the 8 x 6 grid, lanes 0 to 5 are column 0 rows 0 to 5, lane 6 is
 * column 1 row 0, and so on. padCount is the number of pads in the grid (R.integer.numCols x
 * R.integer.numRows); the grid is always NUM_COLS columns wide.
 */
public final class TimelineUtils {

    /**
     * Pad grid width, the number of mixer channels (R.integer.numCols).
     */
    public static final int NUM_COLS = 8;

    private TimelineUtils() {
    }

    private static int numRows(int padCount) {
        return padCount / NUM_COLS;
    }

    /**
     * Lane of the pad at (colIdx, rowIdx).
     */
    public static int getPadRulePositionToPlayerCoordsTable(int colIdx, int rowIdx, int padCount) {
        return colIdx * numRows(padCount) + rowIdx;
    }

    /**
     * {col, row} of the pad shown in that lane.
     */
    public static int[] getPlayerCoordsFromPadRuleIndex(int padRuleIndex, int padCount) {
        int rows = numRows(padCount);
        return new int[]{padRuleIndex / rows, padRuleIndex % rows};
    }

    /**
     * Whether (colIdx, rowIdx) is a pad of the grid, and so has a lane.
     */
    public static boolean isPadRuleInRange(int colIdx, int rowIdx, int padCount) {
        return colIdx >= 0 && colIdx < NUM_COLS && rowIdx >= 0 && rowIdx < numRows(padCount);
    }
}
