package com.evlevan.common.controllers;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.utils.CompatUtils;

import java.util.HashMap;

/**
 * One transient player of a grid type: a pad that was playing when the project changed keeps
 * playing there while the grid loads the new pads, until it stops. The pad info it plays is the
 * grid pad's info at the moment of the transfer, and transferredPlayerIdx is the grid player it
 * came from.
 */
public final class TransientPadController {

    private final int playerIdx;
    private final int gridType;
    private final PackController packController;

    private int transferredPlayerIdx = -1;
    @Nullable
    private PadWrapperInfo transientPadInfo;

    /**
     * True from the transfer until the engine reports the sample loaded.
     */
    private boolean isLoading = false;
    /**
     * True while the transferred pad is on the transient player.
     */
    private boolean isTransferred = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TransientPadController(int playerIdx, int gridType, PackController packController) {
        this.playerIdx = playerIdx;
        this.gridType = gridType;
        this.packController = packController;
        registerToNative();
    }

    public int getPlayerIdx() {
        return playerIdx;
    }

    public int getGridType() {
        return gridType;
    }

    /**
     * -1 until a pad is transferred.
     */
    public int getTransferredPlayerIdx() {
        return transferredPlayerIdx;
    }

    /**
     * Null while no pad is transferred here.
     */
    @Nullable
    public PadWrapperInfo getTransientPadInfo() {
        return transientPadInfo;
    }

    /**
     * The callbacks are registered by method name, so the names must match the private methods
     * below.
     */
    private void registerToNative() {
        RLEngine.instance.players.registerListener(playerIdx, RLPlayer.ListenableParam._SMP_LOADED, "onSampleLoaded", this);
        RLEngine.instance.players.registerListener(playerIdx, RLPlayer.ListenableParam.STATE, "onStateChanged", this);
    }

    void destroy() {
        RLEngine.instance.players.unRegisterListener(playerIdx, this);
    }

    /**
     * Takes over the pad's current info and loads its sample on the transient player. The grid
     * pad is then free to load its new info.
     */
    void transferFrom(PadController padController) {
        PadWrapperInfo padInfo = padController.getPadWrapperInfo();
        if (padInfo == null) return;

        transientPadInfo = padInfo;
        transferredPlayerIdx = padController.getPlayerIndex();
        isLoading = true;
        dispatch(WILL_TRANSFER);

        if (padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
            RLEngine.instance.loadEventSequence(playerIdx, padInfo.filePath);
        } else {
            RLEngine.instance.players.loadSample(playerIdx, padInfo.filePath);
        }
    }

    /**
     * State 1: loaded. The pad's parameters are given to the transient player, as a grid pad does
     * on load, and it starts playing. Any other state ends the transfer.
     */
    @SuppressWarnings("unused")
    private void onSampleLoaded(int state) {
        final PadWrapperInfo padInfo = transientPadInfo;
        if (!isLoading || padInfo == null) return;
        isLoading = false;

        if (state != 1) {
            unload();
            return;
        }

        HashMap<Integer, Float> floatParamsByKeys = new HashMap<>();
        HashMap<Integer, Integer> intParamsByKeys = new HashMap<>();
        padInfo.fillPadAndSamplesParametersIntoMap(floatParamsByKeys, intParamsByKeys);
        RLEngine.instance.players.setParamsInt(playerIdx,
                CompatUtils.convertCollectionOfIntegerToIntArray(intParamsByKeys.keySet()),
                CompatUtils.convertCollectionOfIntegerToIntArray(intParamsByKeys.values()));
        RLEngine.instance.players.setParamsFloat(playerIdx,
                CompatUtils.convertCollectionOfIntegerToIntArray(floatParamsByKeys.keySet()),
                CompatUtils.convertCollectionOfFloatToFloatArray(floatParamsByKeys.values()));
        RLEngine.instance.players.computeBeats(playerIdx);
        RLEngine.instance.players.setTrackIdx(playerIdx, padInfo.mixColIndex);
        RLEngine.instance.players.setTimeStretch(playerIdx, padInfo.isTimeStretch);

        isTransferred = true;
        RLEngine.instance.players.setState(playerIdx, true);
        dispatch(DID_TRANSFER);
    }

    /**
     * Once the transferred pad stops, the transient player is unloaded.
     */
    @SuppressWarnings("unused")
    private void onStateChanged(int state) {
        if (!isTransferred) return;
        if (state == RLPlayer.PLAYER_OFF || state == RLPlayer.PLAYER_FREE) {
            isTransferred = false;
            unload();
        }
    }

    private void unload() {
        final PadWrapperInfo padInfo = transientPadInfo;
        if (padInfo != null && padInfo.mediaType == RemixLiveDatabaseHelper.Samples.MediaType.Sequence) {
            RLEngine.instance.unloadEventSequence(playerIdx);
        } else {
            RLEngine.instance.players.loadSample(playerIdx, "");
        }
        dispatch(DID_UNLOAD);
    }

    private static final int WILL_TRANSFER = 0;
    private static final int DID_TRANSFER = 1;
    private static final int DID_UNLOAD = 2;

    /**
     * Listeners are called on the main thread. After an unload the pad info is dropped once they
     * have been told.
     */
    private void dispatch(final int event) {
        Runnable dispatchRunnable = new Runnable() {
            @Override
            public void run() {
                for (TransientPadListener listener : packController.getTransientPadListeners(gridType)) {
                    switch (event) {
                        case WILL_TRANSFER:
                            listener.onTransientPadWillTransfer(TransientPadController.this);
                            break;
                        case DID_TRANSFER:
                            listener.onTransientPadDidTransfer(TransientPadController.this);
                            break;
                        default:
                            listener.onTransientPadDidUnload(TransientPadController.this);
                            break;
                    }
                }
                if (event == DID_UNLOAD && !isLoading && !isTransferred) {
                    transientPadInfo = null;
                    transferredPlayerIdx = -1;
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchRunnable.run();
        } else {
            mainHandler.post(dispatchRunnable);
        }
    }
}
