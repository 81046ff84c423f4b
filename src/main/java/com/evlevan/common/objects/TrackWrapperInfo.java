package com.evlevan.common.objects;

import com.evlevan.common.nativeInterface.RLEngine;

/**
 * Mixer state of one track (a row of samplePackColumns) or of the master track (read from the
 * session row, whose id it then holds). Levels and FX pad positions are ratios as stored.
 */
public final class TrackWrapperInfo {

    public long id;

    public float volumeLevel;
    public float filterLevel;

    public float eqLow;
    public float eqMid;
    public float eqHigh;

    public RLEngine.Fx_Type fxType;
    public float fxParamX;
    public float fxParamY;
    public boolean fxLock;

    public boolean isMuted;
    public boolean isSolo;

    /**
     * -1 is the default color id of a track row (see samplePackColumns.colorId).
     */
    public int colorId = -1;

    public TrackWrapperInfo() {
    }
}
