package com.evlevan.remixlive.controllers;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.database.RLAsyncQueryHandler;
import com.evlevan.remixlive.database.RemixLiveDatabaseHelper;
import com.evlevan.remixlive.nativeInterface.RLPlayer;
import com.evlevan.remixlive.objects.PadWrapperInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one PadController per track of a single grid and loads pad info on a background thread
 * that all grids share. It also watches the samples table so that pads using an edited or deleted
 * sample are refreshed or unloaded.
 */
public final class GridController {

    // pads loading
    private static final int MSG_LOAD_PAD = 0;
    private static final int MSG_APPLY_PAD_INFO = 1;
    /**
     * Static, so every GridController posts to the same single loader thread. It is created on
     * first use and never quit.
     */
    private static Looper sLoadLooper;
    private final Handler loadPadHandler;
    private final PackController packController;
    private final int gridType;
    private final Context serviceContext;
    private List<PadController> padControllers;
    private long currentGridId;
    /**
     * Runs on the main thread. A URI carrying a "deleted" parameter unloads every pad bound to
     * that sample. A URI ending in a numeric id re-reads that sample instead.
     */
    private ContentObserver changeContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            long oldId;
            if (uri.getQueryParameter("deleted") != null) {
                // When "deleted" is present, "sampleId" must also be present and numeric, or
                // Long.valueOf throws.
                oldId = Long.valueOf(uri.getQueryParameter("sampleId"));
                for (PadController padController : padControllers) {
                    PadWrapperInfo padInfo = padController.getPadWrapperInfo();
                    if (padInfo != null && padInfo.sampleId == oldId) {
                        padController.unLoadSample();
                    }
                }
            } else//editing the sample
                if (!TextUtils.isEmpty(uri.getLastPathSegment()) && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                    oldId = ContentUris.parseId(uri);
                    if (oldId >= 0) {
                        final long finalSampleId = oldId;
                        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {
                            @Override
                            protected void onQueryComplete(int token, Object cookie, Cursor c) {
                                super.onQueryComplete(token, cookie, c);
                                if (c != null) {
                                    // Each matching pad gets the cursor positioned on the first
                                    // row. The cursor is closed right after the loop, so
                                    // sampleChanged must not keep it.
                                    if (c.moveToFirst()) {
                                        for (PadController padController : padControllers) {
                                            PadWrapperInfo padInfo = padController.getPadWrapperInfo();
                                            if (padInfo != null && padInfo.sampleId == finalSampleId) {
                                                padController.sampleChanged(c);
                                            }
                                        }
                                    }
                                    c.close();
                                }

                            }
                        };
                        rlAsyncQueryHandler.startQuery(0, null,
                                ContentUris.withAppendedId(RemixLiveDatabaseHelper.Samples.CONTENT_URI, oldId), null, null, null, null);
                    }
                }

        }
    };

    /**
     * Pad ids are offset by grid, e.g. numTracks 8 and gridType 1 give ids 8..15.
     */
    GridController(Context serviceContext, PackController packController, int numTracks, int gridType) {
        this.packController = packController;
        this.serviceContext = serviceContext;
        this.gridType = gridType;

        padControllers = new ArrayList<>(numTracks);

        for (int i = 0; i < numTracks; ++i) {
            PadController padController = new PadController(gridType * numTracks + i, serviceContext, gridType);
            padControllers.add(padController);
            padController.registerToNative();
        }
        // Load pad background thread
        synchronized (GridController.class) {
            if (sLoadLooper == null) {
                HandlerThread thread = new HandlerThread("LoadPadThread");
                thread.start();
                sLoadLooper = thread.getLooper();
            }
        }
        // Descendants are included so that per-sample URIs such as CONTENT_URI/42 reach the
        // observer.
        serviceContext.getContentResolver().registerContentObserver(RemixLiveDatabaseHelper.Samples.CONTENT_URI, true, changeContentObserver);
        // Pad loading runs on the shared loader thread. arg2 (player index) is set by the senders
        // but not read here.
        loadPadHandler = new Handler(sLoadLooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PadWrapperInfo padWrapperInfo = (PadWrapperInfo) msg.obj;

                int padIdx = msg.arg1;

                // Messages still queued after destroy() cleared the list, or carrying an index
                // beyond the list, are dropped.
                if (padControllers != null && padIdx < padControllers.size()) {
                    if (msg.what == MSG_LOAD_PAD) {
                        padControllers.get(padIdx).loadPadInfo(padWrapperInfo);
                    } else {
                        padControllers.get(padIdx).applyInfosAndLoadFromOtherPad(padWrapperInfo);
                    }

                }
            }
        };
    }

    public long getCurrentGridId() {
        return currentGridId;
    }

    public PadController getPadControllerAt(int padIndex) {
        return padControllers.get(padIndex);
    }

    /**
     * Afterwards getPadControllerAt throws for any index, and queued load messages are ignored.
     */
    public void destroy() {
        for (PadController padController : padControllers) {
            padController.unRegisterFromNative();
        }
        padControllers.clear();
    }


    public void loadGrid(long gridId, PadWrapperInfo[] padWrapperInfos) {
        currentGridId = gridId;
        loadPads(padWrapperInfos);
    }

    public void notifyColorChangedforTrack(int trackIdx) {
        for (PadController padController : padControllers) {
            if (padController.getPadWrapperInfo() != null && padController.getPadWrapperInfo().mixColIndex == trackIdx) {
                padController.notifyListeners(24);
            }
        }
    }

    /**
     * Pending loads and applies are cancelled first, so only the latest request reaches the pads.
     * Unlike loadPads, column and row are not checked against the grid size.
     */
    public void applyFromAnotherGrid(PadWrapperInfo[] padInfosFromAnotherGrid) {
        loadPadHandler.removeMessages(MSG_LOAD_PAD);
        loadPadHandler.removeMessages(MSG_APPLY_PAD_INFO);

        for (PadWrapperInfo padInfo : padInfosFromAnotherGrid) {
            if (padInfo != null) {

                int playerIdx = RLPlayer.playerIndex(gridType, padInfo.colNo, padInfo.rowNo);
                int padIdx = RLPlayer.padIndexInGrid(padInfo.colNo, padInfo.rowNo);

                Message msg = new Message();
                msg.arg1 = padIdx;
                msg.arg2 = playerIdx;
                msg.obj = padInfo;
                msg.what = MSG_APPLY_PAD_INFO;

                loadPadHandler.sendMessage(msg);
            }
        }


    }

    private void loadPads(PadWrapperInfo[] padWrapperInfos) {
        loadPadHandler.removeMessages(MSG_LOAD_PAD);
        loadPadHandler.removeMessages(MSG_APPLY_PAD_INFO);

        int numCols = serviceContext.getResources().getInteger(R.integer.numCols);
        int numRows = serviceContext.getResources().getInteger(R.integer.numRows);

        for (PadWrapperInfo padInfo : padWrapperInfos) {
            if (padInfo != null) {
                // Pads outside the configured grid size are skipped.
                if (padInfo.colNo < numCols && padInfo.rowNo < numRows) {
                    // An out-of-range mix column is remapped in place, which also changes the
                    // caller's array. Grid type 0 maps it to the pad's own column. Other grids
                    // send it to an edge, e.g. with numCols 8: colNo 4 goes to 0 (4 <= 4) and
                    // colNo 5 goes to 7.
                    if (padInfo.mixColIndex >= numCols) {
                        if (gridType == 0) {
                            padInfo.mixColIndex = padInfo.colNo;
                        } else {
                            padInfo.mixColIndex = padInfo.colNo <= numCols / 2 ? 0 : numCols - 1;
                        }
                    }

                    int playerIdx = RLPlayer.playerIndex(gridType, padInfo.colNo, padInfo.rowNo);
                    int padIdx = RLPlayer.padIndexInGrid(padInfo.colNo, padInfo.rowNo);

                    Message msg = new Message();
                    msg.arg1 = padIdx;
                    msg.arg2 = playerIdx;
                    msg.obj = padInfo;
                    msg.what = MSG_LOAD_PAD;

                    loadPadHandler.sendMessage(msg);
                }
            }
        }
    }


}
