/*
 * Keeps one mixer column's settings in step across a cached TrackWrapperInfo, the native RLEngine
 * and the database, using async content-provider updates. A negative column index stands for the
 * session-level FX instead of a track. loadEqFxParams must run first: it stores the info that the
 * setters read, pushes it to the engine and notifies the PackController. Setters change the cached
 * info, may touch the engine, then persist unless the engine reports willMixProjects. Knob values
 * are saved through a main-looper Handler one second after their last change. Engine callbacks
 * registered at construction feed FX and mute changes back, and mute is exposed as LiveData.
 */
package com.evlevan.common.controllers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evlevan.common.billing.AbstractBillingController;
import com.evlevan.common.database.RLAsyncQueryHandler;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLTrack;
import com.evlevan.common.objects.TrackWrapperInfo;
import com.evlevan.common.utils.FXUtils;

public final class TrackController {

    /**
     * Each persisted continuous parameter has its own message code, so removeMessages in saveParam
     * cancels only the pending save of that same parameter.
     */
    private static final int MSG_VOLUME = 10;
    private static final int MSG_FILTER = 11;
    private static final int MSG_EQ_L = 12;
    private static final int MSG_EQ_M = 13;
    private static final int MSG_EQ_H = 14;

    /**
     * Negative means the session-level FX, using engine-wide calls and the Sessions table; zero or
     * more addresses a column in RLEngine.instance.tracks and the Tracks table.
     */
    private final int colIndex;
    RLAsyncQueryHandler asyncQueryHandler;
    private final PackController packController;
    /**
     * Null until loadEqFxParams. Most setters return early while it is null, but setDBSolo and
     * setDBMute read it directly, so they need non-null info loaded first.
     */
    private TrackWrapperInfo trackInfo;
    /**
     * Starts false and changes only through setCurrentMuteState.
     */
    private MutableLiveData<Boolean> muteStateLiveData = new MutableLiveData<>(false);

    /**
     * Registers engine listeners at once, so RLEngine.instance must already exist when a
     * controller is built.
     */
    public TrackController(int colIndex, ContentResolver contentResolver, PackController packCtrl) {
        this.colIndex = colIndex;
        asyncQueryHandler = new RLAsyncQueryHandler(contentResolver);
        packController = packCtrl;
        registerNativeListeners();
    }

    public void destroy(){
        unregisterNativeListeners();
    }

    /**
     * Runs the delayed saves queued by saveParam on the main thread, mapping the message code to
     * its column name in the Tracks table.
     */
    private final Handler savingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgWhat = msg.what;
            MessageObject messageObject = (MessageObject) msg.obj;
            ContentValues values = new ContentValues();
            switch (msgWhat) {
                case MSG_EQ_L:
                    values.put("eqBass", messageObject.param);
                    break;
                case MSG_EQ_M:
                    values.put("eqMid", messageObject.param);
                    break;
                case MSG_EQ_H:
                    values.put("eqTreb", messageObject.param);
                    break;
                case MSG_FILTER:
                    values.put("filter", messageObject.param);
                    break;
                case MSG_VOLUME:
                    values.put("level", messageObject.param);
                    break;
            }

            // Checked again at delivery because willMixProjects may have changed during the
            // one-second delay.
            if (RLEngine.instance != null && RLEngine.instance.willMixProjects()) return;

            // The row id comes from the message, captured at queue time, so loading another track
            // before delivery does not redirect a pending save.
            asyncQueryHandler.startUpdate(
                    0,
                    null,
                    ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, messageObject.trackId),
                    values, null, null);
        }
    };

    private class MessageObject {
        float param;
        long trackId;
    }

    /**
     * Stores the info even when it is null, which turns later setters into no-ops. The session
     * path sets only FX state; a track also gets mute, volume, EQ, filter and color.
     */
    public void loadEqFxParams(TrackWrapperInfo info) {
        trackInfo = info;

        if (info == null) return;

        if (colIndex < 0) {
            RLEngine.instance.selectFx(info.fxType);
            RLEngine.instance.setFxParam(info.fxParamX, info.fxParamY);
            RLEngine.instance.enableFx(info.fxLock);
        } else {
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.MUTE,
                    info.isMuted ? 1.0f : 0.0f);
            RLEngine.instance.tracks.selectFx(colIndex, info.fxType);
            RLEngine.instance.tracks.setFxParam(colIndex, info.fxParamX, info.fxParamY);
            RLEngine.instance.tracks.enableFx(colIndex, info.fxLock);

            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.VOLUME_VALUE, info.volumeLevel);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.EQ_H, info.eqHigh);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.EQ_M, info.eqMid);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.EQ_L, info.eqLow);
            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.FILTER_VALUE, info.filterLevel);

            RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.COLOR_ID, info.colorId);
        }
        packController.notifyTrackChanged(this);
    }

    /**
     * Does nothing if the lock is unchanged, avoiding a redundant write and notification. The
     * engine is touched only on unlock: going from true to false with applyToEngine set calls
     * enableFx(false) and stores effectLockParam false.
     */
    public void setFxLock(boolean lock, boolean applyToEngine) {
        if (trackInfo == null) return;

        if (trackInfo.fxLock == lock) return;

        trackInfo.fxLock = lock;

        ContentValues values = new ContentValues();
        Uri trackUri;
        if (colIndex < 0) {
            values.put("effectLockParam", trackInfo.fxLock);
            if (!trackInfo.fxLock && applyToEngine)
                RLEngine.instance.enableFx(false);
            // For the session path the cached id is used as the Sessions row id.
            trackUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Sessions.CONTENT_URI, trackInfo.id);
        } else {

            if (!trackInfo.fxLock && applyToEngine)
                RLEngine.instance.tracks.enableFx(colIndex, false);
            values.put("effectLockParam", trackInfo.fxLock);
            trackUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id);
        }

        // Unlike the other guards, this one also skips the save when RLEngine.instance is null.
        if (RLEngine.instance != null && !RLEngine.instance.willMixProjects())
            asyncQueryHandler.startUpdate(0, null,
                    trackUri,
                    values, null, null);
        // Listeners are notified even when the save was skipped.
        packController.notifyTrackChanged(this);
    }

    public void toggleFXLock(boolean applyToEngine) {
        if (trackInfo == null) return;

        setFxLock(!trackInfo.fxLock, applyToEngine);
    }

    /**
     * Has no willMixProjects or unchanged-value check, and always writes to the Tracks table and
     * the track engine using colIndex.
     */
    public void setColor(int colorId) {
        if (trackInfo == null) return;

        trackInfo.colorId = colorId;

        ContentValues values = new ContentValues();
        values.put("colorId", trackInfo.colorId);
        Uri trackUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id);

        asyncQueryHandler.startUpdate(0, null,
                trackUri,
                values, null, null);
        RLEngine.instance.tracks.setParam(colIndex, RLTrack.SettableParam.COLOR_ID, colorId);
        packController.notifyTrackChanged(this);
    }

    /**
     * Acts only when the type differs. onFxChanged passes applyToEngine false because the engine
     * already holds that selection. The stored effectId is the enum ordinal, so reordering Fx_Type
     * changes what saved rows mean.
     */
    public void selectFX(RLEngine.Fx_Type fxType, boolean applyToEngine) {
        if (trackInfo != null && trackInfo.fxType != fxType) {
            trackInfo.fxType = fxType;
            if (applyToEngine) {
                if (colIndex < 0)
                    RLEngine.instance.selectFx(fxType);
                else
                    RLEngine.instance.tracks.selectFx(colIndex, fxType);
            }

            ContentValues values = new ContentValues();
            Uri trackUri;
            if (colIndex < 0) {
                values.put("effectId", fxType.ordinal());
                trackUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Sessions.CONTENT_URI, trackInfo.id);
            } else {
                values.put("effectId", fxType.ordinal());
                trackUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id);
            }
            if (RLEngine.instance != null && !RLEngine.instance.willMixProjects())
                asyncQueryHandler.startUpdate(0, null,
                        trackUri,
                        values, null, null);
            packController.notifyTrackChanged(this);
        }
    }

    /**
     * The cache is updated even when the write is skipped. Neither the engine nor the
     * PackController is told.
     */
    public void setDBSolo(boolean solo) {
        trackInfo.isSolo = solo;
        if (RLEngine.instance != null && RLEngine.instance.willMixProjects()) return;
        ContentValues values = new ContentValues();
        values.put("isSolo", solo ? 1 : 0);
        asyncQueryHandler.startUpdate(0, null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id),
                values, null, null);
    }


    /**
     * Called from onMuteChanged; like setDBSolo, it updates the cache before the willMixProjects
     * check.
     */
    public void setDBMute(boolean mute) {
        trackInfo.isMuted = mute;
        if (RLEngine.instance != null && RLEngine.instance.willMixProjects()) return;
        ContentValues values = new ContentValues();
        values.put("isMute", trackInfo.isMuted ? 1 : 0);
        asyncQueryHandler.startUpdate(0, null,
                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id),
                values, null, null);
    }

    public LiveData<Boolean> getMuteData() {
        return muteStateLiveData;
    }

    public boolean isFXLock() {
        if (trackInfo == null) return false;

        return trackInfo.fxLock;
    }

    /**
     * Writes the XY pair immediately, without debouncing, and changes neither trackInfo nor the
     * engine.
     */
    public void saveFxParam(float x, float y) {
        if (trackInfo == null) return;
        if (RLEngine.instance != null && RLEngine.instance.willMixProjects()) return;
        ContentValues values = new ContentValues();
        values.put("effectXParam", x);
        values.put("effectYParam", y);
        Uri trackUri;
        if (colIndex < 0) {
            trackUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Sessions.CONTENT_URI, trackInfo.id);
        } else {
            trackUri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Tracks.CONTENT_URI, trackInfo.id);
        }

        asyncQueryHandler.startUpdate(0, null,
                trackUri,
                values, null, null);
    }

    /**
     * Callbacks are named by string and looked up by the engine, so renaming onFxChanged or
     * onMuteChanged silently stops them. The session path listens only for FX selection, not mute.
     */
    public void registerNativeListeners() {
        if (colIndex < 0)
            RLEngine.instance.registerListener(RLEngine.ListenableParam._FX_SELECTION, "onFxChanged", this);
        else {
            RLEngine.instance.tracks.registerListener(colIndex, RLTrack.ListenableParam._FX_SELECTION, "onFxChanged", this);
            RLEngine.instance.tracks.registerListener(colIndex, RLTrack.ListenableParam.MUTE_ENABLED, "onMuteChanged", this);
        }
    }

    /**
     * Unregisters through the track engine by column index, for whatever listeners this object
     * holds there.
     */
    public void unregisterNativeListeners() {
        RLEngine.instance.tracks.unRegisterListener(colIndex, this);
    }

    /**
     * Debounces saves: volume calls of 0.2, 0.5 and 0.8 made 100 ms apart each replace the pending
     * message, so a single write of 0.8 happens about 1.2 s after the first call. Only EQ_L, EQ_M,
     * EQ_H, FILTER_VALUE and VOLUME_VALUE have codes.
     */
    public void saveParam(float param, RLTrack.SettableParam saveParamId) {
        if (trackInfo == null) return;

        if (RLEngine.instance != null && RLEngine.instance.willMixProjects()) return;

        MessageObject messageObject = new MessageObject();
        messageObject.param = param;
        messageObject.trackId = trackInfo.id;
        int msgWhat = 0;
        switch (saveParamId) {
            case EQ_L:
                msgWhat = MSG_EQ_L;
                break;
            case EQ_M:
                msgWhat = MSG_EQ_M;
                break;
            case EQ_H:
                msgWhat = MSG_EQ_H;
                break;
            case FILTER_VALUE:
                msgWhat = MSG_FILTER;
                break;
            case VOLUME_VALUE:
                msgWhat = MSG_VOLUME;
                break;
        }
        savingHandler.removeMessages(msgWhat);
        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = messageObject;
        savingHandler.sendMessageDelayed(msg, 1000);
    }

    public TrackWrapperInfo getTrackInfo() {
        return trackInfo;
    }

    public int getColIndex() {
        return colIndex;
    }

    /**
     * Called by RLEngine when the FX selection changes.
     */
    @SuppressWarnings("Unused")
    // This method is accessed by RLEngine reflectively
    private void onFxChanged(int fxInt) {
        // fxInt is treated as an Fx_Type ordinal and must lie within values().
        RLEngine.Fx_Type fx = RLEngine.Fx_Type.values()[fxInt];
        if (trackInfo == null || trackInfo.fxType == fx)
            return;

        // An unauthorized choice is replaced by searching the FXUtils index order, moving in the
        // direction the user stepped and wrapping around. Index 0 doubles as "none found", so the
        // searches never choose it unless they fail.
        RLEngine.Fx_Type previousFx = trackInfo.fxType;
        AbstractBillingController abstractBillingController = AbstractBillingController.getInstance();
        if (!abstractBillingController.isFxAuthorized(fx)) {
            //fx not authorized, skip to next
            int previousIndex = FXUtils.getFxIndexFromFxType(previousFx);
            int fxIndex = FXUtils.getFxIndexFromFxType(fx);
            // Kept apart from fxIndex, which the loops change; it marks where the wrap-around
            // search stops.
            int originalFXindex = FXUtils.getFxIndexFromFxType(fx);

            int newFxIndex = 0;

            // Stepping to a lower index searches downward. For example, previous 5 and requested
            // 4: it checks 3, 2, 1, then wraps from the last index down to 5.
            if (fxIndex < previousIndex) {
                //user reverse loop
                //find previous authorized fx in list
                fxIndex--;
                while (fxIndex > 0) {
                    RLEngine.Fx_Type fxTest = FXUtils.getTypeFromFxIndex(fxIndex);
                    if (abstractBillingController.isFxAuthorized(fxTest)) {
                        //select this FX
                        newFxIndex = fxIndex;
                        break;
                    }
                    fxIndex--;
                }
                //no fx found before scanned, re-enter at the end of the list
                if (newFxIndex == 0) {
                    //search from the count down to original position
                    fxIndex = RLEngine.Fx_Type.values().length - 1;
                    // Assumes FXUtils indices run up to Fx_Type.values().length - 1.
                    while (fxIndex > originalFXindex) {
                        RLEngine.Fx_Type fxTest = FXUtils.getTypeFromFxIndex(fxIndex);
                        if (abstractBillingController.isFxAuthorized(fxTest)) {
                            //select this FX
                            newFxIndex = fxIndex;
                            break;
                        }
                        fxIndex--;
                    }
                }
            } else {
                //normal loop
                fxIndex++;
                while (fxIndex < RLEngine.Fx_Type.values().length) {
                    RLEngine.Fx_Type fxTest = FXUtils.getTypeFromFxIndex(fxIndex);
                    if (abstractBillingController.isFxAuthorized(fxTest)) {
                        //select this FX
                        newFxIndex = fxIndex;
                        break;
                    }
                    fxIndex++;
                }
                //no fx found after scanned, re-enter at the beginning of the list
                if (newFxIndex == 0) {
                    //search from the beginning to original position
                    fxIndex = 1;
                    while (fxIndex < originalFXindex) {
                        RLEngine.Fx_Type fxTest = FXUtils.getTypeFromFxIndex(fxIndex);
                        if (abstractBillingController.isFxAuthorized(fxTest)) {
                            //select this FX
                            newFxIndex = fxIndex;
                            break;
                        }
                        fxIndex++;
                    }
                }
            }

            // Only the engine gets the substitute here; trackInfo.fxType keeps the previous value.
            if (colIndex < 0) {
                RLEngine.instance.selectFx(FXUtils.getTypeFromFxIndex(newFxIndex));
            } else {
                RLEngine.instance.tracks.selectFx(colIndex, FXUtils.getTypeFromFxIndex(newFxIndex));
            }
        } else {
            // An authorized change is recorded and persisted without sending it back to the
            // engine.
            selectFX(fx, false);
        }
    }

    /**
     * postValue hands the value to the main thread, so this can be called from the engine's
     * callback thread; rapid posts may collapse into the last one.
     */
    public void setCurrentMuteState(boolean muteState) {
        muteStateLiveData.postValue(muteState);
    }

    /**
     * Called by RLEngine when the track mute state changes.
     * This method is accessed by RLEngine reflectively
     */
    @SuppressWarnings("Unused")
    private void onMuteChanged(int isMuted) {
        if (trackInfo == null) return;

        // Any positive value from the engine counts as muted.
        boolean newMute = isMuted > 0;
        if (trackInfo.isMuted == newMute) return;
        setDBMute(newMute);
        setCurrentMuteState(trackInfo.isMuted);
        // Notifies through the static PackController.instance rather than the packController
        // field.
        PackController.instance.notifyTrackChanged(this);
    }
}
