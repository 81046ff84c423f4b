/*
 * Applies one track's saved mixer and FX settings to the audio engine and writes later changes
 * back to the database. A negative column index means session-level FX: the engine's global FX
 * calls and the Sessions row are used, where a track uses per-column calls and its Tracks row.
 * loadEqFxParams must run first because it sets the track info the other methods read. Volume,
 * filter and EQ saves are delayed one second on the main thread, so only the last value of a quick
 * run of changes is written.
 */
package com.evlevan.remixlive.controllers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlevan.remixlive.database.RLAsyncQueryHandler;
import com.evlevan.remixlive.database.RemixLiveDatabaseHelper;
import com.evlevan.remixlive.nativeInterface.RLEngine;
import com.evlevan.remixlive.nativeInterface.RLTrack;
import com.evlevan.remixlive.objects.TrackWrapperInfo;

public final class TrackController {

    /**
     * One code per continuous parameter, so removeMessages cancels only the pending save of the
     * same kind.
     */
    private static final int MSG_VOLUME = 10;
    private static final int MSG_FILTER = 11;
    private static final int MSG_EQ_L = 12;
    private static final int MSG_EQ_M = 13;
    private static final int MSG_EQ_H = 14;
    RLAsyncQueryHandler asyncQueryHandler;
    private final int colIndex;
    private TrackWrapperInfo trackInfo;
    /**
     * Each message writes one column of the track's row. It always targets the Tracks table, even
     * when colIndex is negative.
     */
    private final Handler savingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            MessageObject arg = (MessageObject)msg.obj;
            ContentValues cv = new ContentValues();
            switch (type) {
                case MSG_VOLUME:

                    cv.put("level", arg.param);
                    break;
                case MSG_FILTER:
                    cv.put("filter", arg.param);
                    break;
                case MSG_EQ_H:
                    cv.put("eqTreb", arg.param);
                    break;
                case MSG_EQ_M:
                    cv.put("eqMid", arg.param);
                    break;
                case MSG_EQ_L:
                    cv.put("eqBass", arg.param);
                    break;
            }
            // The row id comes from the message, which was captured when the save was queued, not
            // from the current track info.
            asyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, arg.trackId), cv, null, null);
        }
    };
    private final PackController packController;

    public TrackController(int colIndex,ContentResolver cr, PackController packController) {
        this.colIndex = colIndex;
        asyncQueryHandler = new RLAsyncQueryHandler(cr);
        this.packController = packController;
    }

    /**
     * Stores the info and pushes it into the engine, then tells the pack controller. The session
     * path sets only the FX. The track path also sets mute, volume, the three EQ bands and the
     * filter.
     */
    public void loadEqFxParams(TrackWrapperInfo trackInfo){
        this.trackInfo = trackInfo;
        if(colIndex<0){
            //session load
            RLEngine.instance.selectFx(trackInfo.fxType);
            RLEngine.instance.setFxParam(trackInfo.fxParamX,trackInfo.fxParamY);
            RLEngine.instance.enableFx(trackInfo.fxLock);
        } else {
            // The engine takes mute as 1 or 0.
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.MUTE, trackInfo.isMuted ? 1 : 0);
            RLEngine.instance.tracks.selectFx(colIndex, trackInfo.fxType);
            RLEngine.instance.tracks.setFxParam(colIndex, trackInfo.fxParamX, trackInfo.fxParamY);
            RLEngine.instance.tracks.enableFx(colIndex, trackInfo.fxLock);

            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.VOLUME_VALUE, trackInfo.volumeLevel);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.EQ_H, trackInfo.eqHigh);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.EQ_M, trackInfo.eqMid);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.EQ_L, trackInfo.eqLow);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.FILTER_VALUE, trackInfo.filterLevel);
        }
        packController.notifyTrackChanged(this);
    }

    /**
     * Enabling the lock always turns FX on. Disabling it turns FX off only when turnOffFxIfNeeded
     * is true. The new lock state is then saved and the pack controller is notified. Does nothing
     * before loadEqFxParams.
     */
    public void toggleFXLock(boolean turnOffFxIfNeeded) {
        if (trackInfo != null) {
            trackInfo.fxLock = !trackInfo.fxLock;
            ContentValues cv = new ContentValues();
            Uri uri;
            if(colIndex<0){
                cv.put("effectLockParam", trackInfo.fxLock);

                if (trackInfo.fxLock) {
                    RLEngine.instance.enableFx(true);
                } else {
                    if (turnOffFxIfNeeded) {
                        RLEngine.instance.enableFx(false);
                    }
                }
                // In session mode the info's id is a Sessions row id.
                uri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Sessions.CONTENT_URI, trackInfo.id);
            } else{
                if (trackInfo.fxLock) {
                    RLEngine.instance.tracks.enableFx(colIndex, true);
                } else {
                    if (turnOffFxIfNeeded) {
                        RLEngine.instance.tracks.enableFx(colIndex, false);
                    }
                }
                cv.put("effectLockParam", trackInfo.fxLock);
                uri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id);
            }

            asyncQueryHandler.startUpdate(0, null, uri, cv, null, null);
            packController.notifyTrackChanged(this);
        }
    }

    /**
     * Only updates the stored info and the Tracks row; the engine is not called.
     */
    public void setColor(int colorId) {
        if (trackInfo != null) {
            trackInfo.colorId = colorId;
            ContentValues cv = new ContentValues();
            cv.put("colorId", trackInfo.colorId);
            asyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id), cv, null, null);
        }
    }


    /**
     * The FX type is stored by its enum ordinal, so reordering RLEngine.Fx_Type would change the
     * meaning of saved rows.
     */
    public void selectFX(RLEngine.Fx_Type fxType) {
        if (trackInfo != null) {
            trackInfo.fxType = fxType;

            ContentValues cv = new ContentValues();
            Uri uri;
            if(colIndex<0){
                RLEngine.instance.selectFx(fxType);
                cv.put("effectId", fxType.ordinal());
                uri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Sessions.CONTENT_URI, trackInfo.id);
            }else{
                RLEngine.instance.tracks.selectFx(colIndex, fxType);
                cv.put("effectId", fxType.ordinal());
                uri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id);
            }
            asyncQueryHandler.startUpdate(0, null, uri, cv, null, null);
        }
    }




    /**
     * Saves to the database only, without touching the engine. Unlike the FX methods, it needs
     * loadEqFxParams to have run, since trackInfo is read without a null check.
     */
    public void setDBSolo(boolean isSolo) {
        trackInfo.isSolo = isSolo;
        ContentValues cv = new ContentValues();
        cv.put("isSolo", isSolo ? 1 : 0);
        asyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id), cv, null, null);
    }

    /**
     * Same rule as setDBSolo. The column name here is "isMute".
     */
    public void setDBMute(boolean isMuted) {
        trackInfo.isMuted = isMuted;
        ContentValues cv = new ContentValues();
        cv.put("isMute", trackInfo.isMuted ? 1 : 0);
        asyncQueryHandler.startUpdate(0, null, ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id), cv, null, null);
    }

    public boolean isFXLock() {
        return trackInfo == null ? false : trackInfo.fxLock;
    }


    /**
     * Written at once rather than delayed, and it needs track info to be loaded. It does not
     * update trackInfo's FX fields.
     */
    public void saveFxParam(float paramX, float paramY) {
        ContentValues cv = new ContentValues();
        cv.put("effectXParam", paramX);
        cv.put("effectYParam", paramY);

        Uri contentUri;
        if(colIndex<0){
            contentUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Sessions.CONTENT_URI, trackInfo.id);
        } else{
            contentUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id);
        }

        asyncQueryHandler.startUpdate(0, null, contentUri, cv, null, null);

    }

    /**
     * Delays the save by one second and replaces any pending save of the same kind. For example,
     * volume changes at 0, 300 and 600 ms lead to one write, of the 600 ms value, at about 1600
     * ms.
     */
    public void saveParam(float param, RLTrack.SettableParam type){

        if(trackInfo != null){
            MessageObject arg = new MessageObject();
            arg.param = param;
            arg.trackId = trackInfo.id;
            int typeMsg = 0;
            switch (type) {
                case VOLUME_VALUE:
                    typeMsg = MSG_VOLUME;
                    break;
                case FILTER_VALUE:
                    typeMsg = MSG_FILTER;
                    break;
                case EQ_L:
                    typeMsg = MSG_EQ_L;
                    break;
                case EQ_M:
                    typeMsg = MSG_EQ_M;
                    break;
                case EQ_H:
                    typeMsg = MSG_EQ_H;
                    break;
            }
            savingHandler.removeMessages(typeMsg);
            Message msg = new Message();
            msg.what = typeMsg;
            msg.obj = arg;
            savingHandler.sendMessageDelayed(msg, 1000);
        }
    }

    public TrackWrapperInfo getTrackInfo() {
        return trackInfo;
    }

    public int getColIndex() {
        return colIndex;
    }

    /**
     * The payload of a delayed save: the parameter value and the row id it belongs to.
     */
    private class MessageObject{
        float param;
        long trackId;
    }
}
