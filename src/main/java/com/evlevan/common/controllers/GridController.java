/*
 * Keeps one pad controller per track of a grid and loads sample data into them. Pads are found by
 * column and row. A content observer on the samples table reacts to two kinds of change: a deleted
 * sample clears every pad that uses it, and an edited sample is re-queried and its row is handed
 * to those pads. loadGrid places pad infos on the caller's thread, while applyFromAnotherGrid and
 * postApplyPadInfo post messages to one loader thread that every instance shares. destroy undoes
 * the observer registration and the native registration done in the constructor.
 */
package com.evlevan.common.controllers;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evlevan.common.R;
import com.evlevan.common.database.RLAsyncQueryHandler;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GridController {

    // pads loading
    private static final int MSG_LOAD_PAD = 0;
    /**
     * Message codes for LoadPadHandler. loadPads and applyFromAnotherGrid cancel both kinds before
     * queuing new work.
     */
    private static final int MSG_APPLY_PAD_INFO = 1;
    /**
     * Static, so every GridController shares one loader thread. It is created lazily under the
     * class lock in the constructor.
     */
    private static Looper sLoadLooper;
    private final LoadPadHandler loadPadHandler;
    private final PackController packController;
    private final int gridType;
    private final Context serviceContext;
    /**
     * The list is synchronized because the loader thread calls contains on it while the main
     * thread reads and clears it. A pad's position in the list is its index in the grid.
     */
    private List<PadController> padControllers;
    /**
     * Set only by loadGrid, and 0 until then.
     */
    private long currentGridId;
    /**
     * Runs on the main looper, so onChange is delivered on the main thread. A "deleted" query
     * parameter selects the delete path; otherwise the last path segment is read as the changed
     * sample's id.
     */
    private ContentObserver changeContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            long oldId;
            // On the delete path the "sampleId" parameter must be present and numeric, or
            // Long.valueOf throws NumberFormatException.
            if (uri.getQueryParameter("deleted") != null) {
                oldId = Long.valueOf(uri.getQueryParameter("sampleId"));
                for (PadController padController : padControllers) {
                    PadWrapperInfo padInfo = padController.getPadWrapperInfo();
                    if (padInfo != null && padInfo.sampleId == oldId) {
                        padController.clearPad();
                    }
                }
            } else//editing the sample
                if (!TextUtils.isEmpty(uri.getLastPathSegment()) && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                    oldId = ContentUris.parseId(uri);
                    if (oldId >= 0) {
                        final long finalSampleId = oldId;
                        // Looks up the edited sample's row by id. Pads are only updated once the
                        // query completes.
                        RLAsyncQueryHandler rlAsyncQueryHandler = new RLAsyncQueryHandler(serviceContext.getContentResolver()) {
                            @Override
                            protected void onQueryComplete(int token, Object cookie, Cursor c) {
                                super.onQueryComplete(token, cookie, c);
                                if (c != null) {
                                    // A missing row updates no pad. The cursor is closed only
                                    // after every matching pad has read it, so sampleChanged must
                                    // not keep the cursor.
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
     * numTracks sets the number of pads. Each pad gets the id gridType * numTracks + i. For
     * example, gridType 1 with numTracks 8 gives ids 8 to 15, so grids of different types don't
     * collide.
     */
    GridController(Context serviceContext, PackController packController, int numTracks, int gridType) {
        this.packController = packController;
        this.serviceContext = serviceContext;
        this.gridType = gridType;

        padControllers = Collections.synchronizedList(new ArrayList<PadController>(numTracks));

        // Load pad background thread
        synchronized (GridController.class) {
            // Checked under the class lock, so constructors running at the same time start only
            // one HandlerThread.
            if (sLoadLooper == null) {
                HandlerThread thread = new HandlerThread("LoadPadThread");
                thread.start();
                sLoadLooper = thread.getLooper();
            }
        }
        // Pad loading runs on the shared loader thread.
        loadPadHandler = new LoadPadHandler(sLoadLooper, this);

        for (int i = 0; i < numTracks; ++i) {
            PadController padController = new PadController(gridType * numTracks + i, serviceContext, gridType, loadPadHandler);
            padControllers.add(padController);
            padController.registerToNative();
        }
        // notifyForDescendants is true, so URIs under the samples URI (a single sample's "/42")
        // also reach the observer.
        serviceContext.getContentResolver().registerContentObserver(RemixLiveDatabaseHelper.Samples.CONTENT_URI, true, changeContentObserver);
    }

    /**
     * Handler of the shared loader thread. A load message makes its pad load its current pad info
     * in the engine; an apply message makes its pad take over the pad info it carries.
     */
    public static final class LoadPadHandler extends Handler {
        private final GridController gridController;

        /**
         * Holds its grid so that handleMessage can check whether a pad still belongs to it.
         */
        LoadPadHandler(Looper looper, GridController gridController) {
            super(looper);
            this.gridController = gridController;
        }

        /**
         * what is MSG_LOAD_PAD (0) or MSG_APPLY_PAD_INFO (1); padInfo is only read for an apply.
         */
        public void postLoadMessage(int what, @NonNull PadController padController, @Nullable PadWrapperInfo padInfo) {
            // The pad and its info travel together in one Object array: index 0 is the pad and
            // index 1 is the info, which may be null.
            Message msg = obtainMessage(what, new Object[]{padController, padInfo});
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object[] payload = (Object[]) msg.obj;
            PadController padController = (PadController) payload[0];

            // Messages still queued after destroy() cleared the list are dropped.
            if (!gridController.padControllers.contains(padController)) return;

            // A load reads the pad's info when the message is handled, not when it was posted. A
            // pad whose info is null by then is skipped.
            if (msg.what == MSG_LOAD_PAD) {
                PadWrapperInfo padWrapperInfo = padController.getPadWrapperInfo();
                if (padWrapperInfo != null) {
                    padController.loadSampleOnBackground(padWrapperInfo);
                }
            } else {
                // Any code other than MSG_LOAD_PAD is handled as an apply, and the info passed on
                // may be null.
                padController.applyInfosAndLoadFromOtherPad((PadWrapperInfo) payload[1]);
            }
        }
    }

    public long getCurrentGridId() {
        return currentGridId;
    }

    /**
     * Null for an index outside the grid.
     */
    @Nullable
    public PadController getPadControllerAt(int padIndex) {
        if (padIndex < 0 || padIndex >= padControllers.size()) return null;
        return padControllers.get(padIndex);
    }

    public List<PadController> getPadControllers() {
        // The view is read-only but still backed by the live list, so it becomes empty after
        // destroy.
        return Collections.unmodifiableList(padControllers);
    }

    /**
     * The pad takes over padInfo on the loader thread, keeping its own pad row.
     */
    public void postApplyPadInfo(@NonNull PadController padController, @Nullable PadWrapperInfo padInfo) {
        loadPadHandler.postLoadMessage(MSG_APPLY_PAD_INFO, padController, padInfo);
    }

    /**
     * Afterwards getPadControllerAt gives null for any index, and queued load messages are
     * ignored.
     */
    public void destroy() {
        // The observer is removed first so that no later change notification walks the list while
        // it is being cleared. Queued messages are then removed, and a message already being
        // handled is caught by the contains check.
        serviceContext.getContentResolver().unregisterContentObserver(changeContentObserver);
        loadPadHandler.removeCallbacksAndMessages(null);
        for (PadController padController : padControllers) {
            padController.unRegisterFromNative();
        }
        padControllers.clear();
    }


    public void loadGrid(long gridId, PadWrapperInfo[] padWrapperInfos) {
        // The id is stored before any pad loads.
        currentGridId = gridId;
        loadPads(padWrapperInfos);
    }

    /**
     * Notifies only the pads whose mix column equals trackIdx. Pads with no info are skipped.
     */
    public void notifyColorChangedforTrack(int trackIdx) {
        for (PadController padController : padControllers) {
            if (padController.getPadWrapperInfo() != null && padController.getPadWrapperInfo().mixColIndex == trackIdx) {
                padController.notifyListeners(24);
            }
        }
    }

    public void applyFromAnotherGrid(PadWrapperInfo[] padInfosFromAnotherGrid) {
        // Pending loads and applies are dropped so that work left from a previous grid can't
        // overwrite the new one.
        loadPadHandler.removeMessages(MSG_LOAD_PAD);
        loadPadHandler.removeMessages(MSG_APPLY_PAD_INFO);

        for (PadWrapperInfo padInfo : padInfosFromAnotherGrid) {
            if (padInfo != null) {
                // The pad is looked up from the info's own column and row. A position outside the
                // list gives null, and that info is skipped.
                PadController padController = getPadControllerAt(RLPlayer.padIndexInGrid(padInfo.colNo, padInfo.rowNo));
                if (padController != null) {
                    loadPadHandler.postLoadMessage(MSG_APPLY_PAD_INFO, padController, padInfo);
                }
            }
        }


    }

    private void loadPads(PadWrapperInfo[] padWrapperInfos) {
        loadPadHandler.removeMessages(MSG_LOAD_PAD);
        loadPadHandler.removeMessages(MSG_APPLY_PAD_INFO);

        // The grid size comes from resources. It is used both to drop infos outside the grid and
        // to remap mix columns.
        int numCols = serviceContext.getResources().getInteger(R.integer.numCols);
        int numRows = serviceContext.getResources().getInteger(R.integer.numRows);

        for (PadWrapperInfo padInfo : padWrapperInfos) {
            if (padInfo != null) {
                // Infos at or beyond the last column or row are ignored.
                if (padInfo.colNo < numCols && padInfo.rowNo < numRows) {
                    // An out-of-range mix column is rewritten in the passed info itself. Grid type
                    // 0 uses the pad's own column. Any other type splits the grid: with numCols 8,
                    // colNo 4 (4 <= 4) maps to 0 and colNo 5 maps to 7.
                    if (padInfo.mixColIndex >= numCols) {
                        if (gridType == 0) {
                            padInfo.mixColIndex = padInfo.colNo;
                        } else {
                            padInfo.mixColIndex = padInfo.colNo <= numCols / 2 ? 0 : numCols - 1;
                        }
                    }

                    // Runs on the caller's (main) thread; the pad then posts its engine load to the
                    // loader thread.
                    PadController padController = getPadControllerAt(RLPlayer.padIndexInGrid(padInfo.colNo, padInfo.rowNo));
                    if (padController != null) {
                        padController.loadPadInfo(padInfo);
                    }
                }
            }
        }
    }


}
