/*
 * Shows a grid of pad views and one VU meter per column, and ties each pad to an audio player and
 * each meter to a track. It reacts to touches by playing, stopping or selecting pads, and by
 * starting drags that copy or swap pads. Pads are tied to the engine's native listeners while the
 * engine runs and no transition animation is playing. Pads are tied to pad controllers while a
 * pack controller exists. The grid type and selection flag come from the arguments and decide how
 * row and column map to a player index. The current mode decides what a touch does.
 */
package com.evlevan.remixlive.fragments;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evlevan.remixlive.MainActivity;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.controllers.PackController;
import com.evlevan.remixlive.controllers.PadController;
import com.evlevan.remixlive.nativeInterface.RLEngine;
import com.evlevan.remixlive.nativeInterface.RLPlayer;
import com.evlevan.remixlive.nativeInterface.RLTrack;
import com.evlevan.remixlive.objects.PadWrapperInfo;
import com.evlevan.remixlive.objects.TrackWrapperInfo;
import com.evlevan.remixlive.utils.ColorUtils;
import com.evlevan.remixlive.widget.PadView;
import com.evlevan.remixlive.widget.PadsLayout;
import com.evlevan.remixlive.widget.RLVumeter;

@SuppressWarnings("WeakerAccess")
public class PadsFragment extends Fragment implements RLEngine.Listener, View.OnDragListener, PackController.Listener, PackController.CurrentPadControllerListener, PackController.TrackChangedListener {
    /**
     * Bundle key for the simple-selection flag, used both in the creation arguments and in the
     * saved state.
     */
    public static final String SELECTION_ARG = "selection";
    /**
     * Bundle key for the grid type, used both in the creation arguments and in the saved state.
     */
    public static final String PAD_MODE_ARG = "pad_mode";

    private PadsLayout padsLayout;
    /**
     * Pad carried by the drag in progress, taken from the drag's local state; null when no drag is
     * running.
     */
    private PadView currentDragPad = null;
    /**
     * Passed to player-index lookups, so the same row and column give a different player for each
     * grid type; 1 also hides the grid lines and changes touch and drop handling.
     */
    private int gridType = 0;
    /**
     * When true, a press in any mode only selects the pad, or toggles it if it is already focused,
     * and never starts a drag.
     */
    public boolean simpleSelection = false;
    /**
     * A single value holds the mode, so edit and record mode can never be on together.
     */
    private int currentMode = NORMAL_MODE;
    public static final int NORMAL_MODE = 0;
    public static final int EDIT_MODE = 1;
    public static final int REC_MODE = 2;
    /**
     * Layout index of the focused pad; starts at 0 and is moved by onCurrentPadControllerChanged.
     */
    private int currentPadIndexFocused;


    public PadsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read only on first creation; after recreation the saved values win,
        // which keep the same keys.
        if (savedInstanceState == null) {
            retrieveInfosFromBundle(getArguments());
        } else {
            retrieveInfosFromBundle(savedInstanceState);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The grid type and the selection flag are written here, so both are restored on
        // recreation from this bundle.
        outState.putInt(PAD_MODE_ARG, gridType);
        outState.putBoolean(SELECTION_ARG, simpleSelection);
    }

    /**
     * A missing bundle or key leaves the current value, so the defaults of grid type 0 and no
     * simple selection stay.
     */
    private void retrieveInfosFromBundle(Bundle args) {
        if (args != null) {
            if (args.containsKey(PAD_MODE_ARG)) {
                gridType = args.getInt(PAD_MODE_ARG);
            }
            if (args.containsKey(SELECTION_ARG)) {
                simpleSelection = args.getBoolean(SELECTION_ARG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        padsLayout = (PadsLayout) inflater.inflate(R.layout.fragment_pads, container, false);
        int numCols = getResources().getInteger(R.integer.numCols);
        int numRows = getResources().getInteger(R.integer.numRows);
        // Grid type 1 draws no separating lines.
        if (gridType == 1) {
            padsLayout.setDrawLines(false);
        }
        padsLayout.setNumColsToDisplay(numCols);
        padsLayout.setNumRowsToDisplay(numRows);

        ViewCompat.setTransitionName(padsLayout, "Pads");

        // Pads are added row by row, and each carries its row and column as tags; every later
        // lookup of its player index depends on them.
        for (int r = 0; r < numRows; r++) {
            for (int c = 0; c < numCols; c++) {
                PadView padView = new PadView(getContext());
                padView.setGridType(gridType);
                padView.setTitle("");
                padsLayout.addPadView(padView);
                padView.setOnDragListener(this);
                padView.setTag(R.id.row_tag, r);
                padView.setTag(R.id.colum_tag, c);
                padView.setOnTouchListener(onPadTouchListener);

                // Meters are made only during the last row, so there is exactly one per column,
                // tagged with its column index, which the track listeners use as the track index.
                if (r == numRows - 1) {
                    RLVumeter vuMeter = (RLVumeter) inflater.inflate(R.layout.standard_vumeter, padsLayout, false);
                    vuMeter.setTag(c);
                    padsLayout.addVumeter(vuMeter);
                }

            }
        }
        return padsLayout;
    }

    @Override
    public void onDestroyView() {
        padsLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity()== null || getActivity() instanceof MainActivity) {

        } else {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens to the engine and the pack controller only while started; onStop removes them in
        // the reverse order.
        RLEngine.addListener(this);
        PackController.addListener(this);
    }

    @Override
    public void onStop() {
        PackController.removeListener(this);
        RLEngine.removeListener(this);
        super.onStop();
    }

    /**
     * Only a real change is applied. For example, setEditMode(false) while in record mode leaves
     * record mode on, because edit mode was already off.
     */
    public void setEditMode(boolean editMode){
        if(editMode != (currentMode == EDIT_MODE)){
            applyNewMode(editMode ? EDIT_MODE : NORMAL_MODE);
        }
    }

    public void setRecMode(boolean recMode){
        if(recMode != (currentMode == REC_MODE)){
            applyNewMode(recMode ? REC_MODE : NORMAL_MODE);
        }
    }

    /**
     * The mode is stored even with no view; packControllerCreated pushes it to the pads later.
     */
    private void applyNewMode(int newMode){
        currentMode = newMode;
        if(padsLayout != null){
            int numPads = padsLayout.getNumPads();
            for (int i = 0; i < numPads; i++) {
                PadView pv = padsLayout.getPadAt(i);
                pv.setEditMode(currentMode == EDIT_MODE);
                pv.setRecMode(currentMode == REC_MODE);
            }
        }
    }

    public boolean isInEditMode(){
        return currentMode == EDIT_MODE;
    }

    /**
     * Each pad gets three listeners for progress percent, progress step and state on its player,
     * and each meter gets VU and mute listeners on its column's track. Each callback is given by
     * name as a string along with the target view.
     */
    public void registerToNativeListeners(){
        if (padsLayout != null) {
            int numPads = padsLayout.getNumPads();

            for (int i = 0; i < numPads; i++) {
                PadView v = padsLayout.getPadAt(i);
                int rowIndex = (int) v.getTag(R.id.row_tag);
                int columnIndex = (int) v.getTag(R.id.colum_tag);
                int playerIdx = RLPlayer.playerIndex(gridType, columnIndex, rowIndex);

                RLEngine.instance.players.registerListener(playerIdx, RLPlayer.ListenableParam.PROGRESS_PERCENT, "playerProgressChanged", v);
                RLEngine.instance.players.registerListener(playerIdx, RLPlayer.ListenableParam.PROGRESS_STEP, "playerStepChanged", v);
                RLEngine.instance.players.registerListener(playerIdx, RLPlayer.ListenableParam.STATE, "playerStateChanged", v);
            }

            int numVumeters = padsLayout.getNumVumeters();
            for (int i = 0; i < numVumeters; i++) {
                RLVumeter vumeter = padsLayout.getVumeterAt(i);

                RLEngine.instance.tracks.registerListener((int) vumeter.getTag(), RLTrack.ListenableParam.VU_METER, "vumeterChanged", vumeter);
                RLEngine.instance.tracks.registerListener((int) vumeter.getTag(), RLTrack.ListenableParam.MUTE_ENABLED, "muteChanged", vumeter);
            }
        }

    }

    /**
     * One call per pad or meter drops all of its listeners, mirroring registerToNativeListeners.
     */
    public void unregisterFromNativeListeners(){
        if(padsLayout != null) {
            int numPads = padsLayout.getNumPads();

            for (int i = 0; i < numPads; i++) {
                PadView v = padsLayout.getPadAt(i);
                int rowIndex = (int) v.getTag(R.id.row_tag);
                int columnIndex = (int) v.getTag(R.id.colum_tag);
                int playerIdx = RLPlayer.playerIndex(gridType, columnIndex, rowIndex);
                RLEngine.instance.players.unRegisterListener(playerIdx, v);
            }

            int numVumeters = padsLayout.getNumVumeters();
            for (int i = 0; i < numVumeters; i++) {
                RLVumeter vumeter = padsLayout.getVumeterAt(i);
                RLEngine.instance.tracks.unRegisterListener((int) vumeter.getTag(), vumeter);
            }
        }
    }

    @Override
    public void engineDidStart() {
        registerToNativeListeners();
    }

    @Override
    public void engineWillStop() {
        unregisterFromNativeListeners();
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // The drag local state is the pressed pad itself, as passed to startDrag in the
                // touch listener.
                currentDragPad = (PadView) event.getLocalState();

                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                ((PadView) v).setOverDrag(true);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                ((PadView) v).setOverDrag(false);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                ((PadView) v).setOverDrag(false);
                currentDragPad = null;
                break;
            case DragEvent.ACTION_DROP:

                // A drop onto the pad being dragged does nothing.
                if (currentDragPad == v) break;

                ClipData data = event.getClipData();
                Intent dataFromPad = data.getItemAt(0).getIntent();

                int toColIndex = (int) v.getTag(R.id.colum_tag);
                int toRowIndex = (int) v.getTag(R.id.row_tag);
                int toPlayerIndex = RLPlayer.playerIndex(gridType, toColIndex, toRowIndex);

                // The source player index comes from the drag payload, which holds the current
                // player index at the time the drag began, not a tag of the dragged view.
                int fromPlayerIndex = dataFromPad.getIntExtra("index", 0);
                boolean shouldCopy = dataFromPad.getBooleanExtra("shouldCopy", false);

                PadController toPadController, fromPadController;
                toPadController = PackController.instance.getPadControllerForPlayerIndex(toPlayerIndex);
                fromPadController = PackController.instance.getPadControllerForPlayerIndex(fromPlayerIndex);

                PadWrapperInfo toWrapperInfo = toPadController.getPadWrapperInfo();
                PadWrapperInfo fromWrapperInfo = fromPadController.getPadWrapperInfo();

                // A copy takes every listed setting but not colNo and rowNo, so the target keeps
                // its place. mixColIndex is copied only in grid type 1.
                if (shouldCopy) {
                    toWrapperInfo.name = fromWrapperInfo.name;
                    toWrapperInfo.playModeId = fromWrapperInfo.playModeId;
                    toWrapperInfo.sampleId = fromWrapperInfo.sampleId;
                    if (gridType == 1)
                        toWrapperInfo.mixColIndex = fromWrapperInfo.mixColIndex;
                    toWrapperInfo.keyId = fromWrapperInfo.keyId;
                    toWrapperInfo.beats = fromWrapperInfo.beats;
                    toWrapperInfo.gain = fromWrapperInfo.gain;
                    toWrapperInfo.pan = fromWrapperInfo.pan;
                    toWrapperInfo.quantize = fromWrapperInfo.quantize;
                    toWrapperInfo.bpm = fromWrapperInfo.bpm;
                    toWrapperInfo.repeatFreq = fromWrapperInfo.repeatFreq;
                    toWrapperInfo.pitch = fromWrapperInfo.pitch;
                    toWrapperInfo.isReverse = fromWrapperInfo.isReverse;
                    toWrapperInfo.filePath = fromWrapperInfo.filePath;
                    toWrapperInfo.attack = fromWrapperInfo.attack;
                    toWrapperInfo.decay = fromWrapperInfo.decay;
                    toWrapperInfo.sustain = fromWrapperInfo.sustain;
                    toWrapperInfo.release = fromWrapperInfo.release;
                    toWrapperInfo.mediaType = fromWrapperInfo.mediaType;
                    toPadController.loadPadInfo(toWrapperInfo);
                    toPadController.saveCurrentPadInfoState();
                } else{//exchange
                    int oldToCol = toWrapperInfo.colNo;
                    int oldToRow = toWrapperInfo.rowNo;
                    toWrapperInfo.colNo = fromWrapperInfo.colNo;
                    toWrapperInfo.rowNo = fromWrapperInfo.rowNo;
                    fromWrapperInfo.colNo = oldToCol;
                    fromWrapperInfo.rowNo = oldToRow;

                    // In grid type 0 the mix column moves with the position too.
                    if (gridType == 0) {
                        int oldToMixCol = toWrapperInfo.mixColIndex;
                        toWrapperInfo.mixColIndex = fromWrapperInfo.mixColIndex;
                        fromWrapperInfo.mixColIndex = oldToMixCol;
                    }

                    // Each controller loads the other's info before either saves, so both saves
                    // store the swapped state.
                    toPadController.loadPadInfo(fromWrapperInfo);
                    fromPadController.loadPadInfo(toWrapperInfo);

                    toPadController.saveCurrentPadInfoState();
                    fromPadController.saveCurrentPadInfoState();
                }
            default:
                break;
        }

        return true;
    }

    /**
     * Brings each pad up to the current mode and ties it to the controller of its player index,
     * then listens for focus and track changes.
     */
    @Override
    public void packControllerCreated() {
        if (padsLayout != null) {
            int numPads = padsLayout.getNumPads();

            for (int i = 0; i < numPads; i++) {
                PadView padView = padsLayout.getPadAt(i);
                int rowIndex = (int) padView.getTag(R.id.row_tag);
                int columnIndex = (int) padView.getTag(R.id.colum_tag);
                int playerIdx = RLPlayer.playerIndex(gridType, columnIndex, rowIndex);

                padView.setEditMode(currentMode == EDIT_MODE);
                padView.setRecMode(currentMode == REC_MODE);
                PadController padController = PackController.instance.getPadControllerForPlayerIndex(playerIdx);
                padController.registerPadListener(padView, true);
            }
        }
        PackController.instance.addCurrentPadControllerListener(this, true);
        PackController.instance.registerTrackListener(this, true);
    }

    /**
     * Undoes packControllerCreated: each pad leaves its controller, and the focus and track
     * listeners are removed.
     */
    @Override
    public void packControllerWillBeDestroyed() {
        if (padsLayout != null) {
            int numPads = padsLayout.getNumPads();

            for (int i = 0; i < numPads; i++) {
                PadView padView = padsLayout.getPadAt(i);
                int rowIndex = (int) padView.getTag(R.id.row_tag);
                int columnIndex = (int) padView.getTag(R.id.colum_tag);
                int playerIdx = RLPlayer.playerIndex(gridType, columnIndex, rowIndex);
                PadController padController = PackController.instance.getPadControllerForPlayerIndex(playerIdx);
                padController.unRegisterPadListener(padView);
            }
        }
        PackController.instance.removeCurrentPadControllerListener(this);
        PackController.instance.unregisterTrackListener(this);
    }

    @Override
    public void onCurrentPadControllerChanged(PadController currentPadController) {
        // A controller from another grid type is ignored. Otherwise focus moves by clearing the
        // old pad before marking the new one, so only one pad shows as focused.
        if (padsLayout != null && currentPadController != null && currentPadController.getGridType() == gridType) {
            final int currentPlayerIndex = currentPadController.getPlayerIndex();

            int padLayoutIndex = RLPlayer.padIndexFromPlayerIndex(gridType, currentPlayerIndex);

            padsLayout.getPadAt(currentPadIndexFocused).setFocused(false);

            currentPadIndexFocused = padLayoutIndex;

            padsLayout.getPadAt(currentPadIndexFocused).setFocused(true);
        }
    }

    /**
     * X of the last normal-mode press; -1 means no such press is in progress, which turns off the
     * swipe check in ACTION_MOVE.
     */
    private float originTouchX = -1;

    private final View.OnTouchListener onPadTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are consumed but ignored until the engine exists.
            if (RLEngine.instance == null) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // In edit or record mode, or with simple selection, a press selects or edits
                // rather than plays, and it is ignored while recording.
                if (currentMode != NORMAL_MODE || simpleSelection) {
                    if (PackController.instance.isRecording()) return true;
                    PadView oldPadView = padsLayout.getPadAt(currentPadIndexFocused);
                    // A press on the already-focused pad is split by height. For example, with a
                    // height of 200, y 40 is at most 50 and starts a copy drag, y 160 is at least
                    // 150 and starts a swap drag, and y 100 toggles the player.
                    if (!simpleSelection && oldPadView == v && oldPadView.isFocused()) {
                        float eventY = event.getY();
                        if (eventY <= v.getHeight() * 0.25f ||
                                eventY >= v.getHeight() * 0.75f) { // event call for dragNdrop
                            Intent data = new Intent();
                            data.putExtra("index",
                                    PackController.instance.getCurrentPlayerIndex());
                            data.putExtra("shouldCopy",
                                    eventY <= v.getHeight() * 0.25f);

                            ClipData dataClip = ClipData.newIntent("", data);
                            View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v);

                            v.startDrag(dataClip, dragShadow, v, 0);
                        } else { //changing the pad state as it is selected
                            // Toggles play from the view's selected state; grid type 1 first sends
                            // track event 0, paired with event 1 on release.
                            final boolean newState = !v.isSelected();
                            int rowIndex = (int) v.getTag(R.id.row_tag);
                            int columnIndex = (int) v.getTag(R.id.colum_tag);
                            int playerIdx = RLPlayer.playerIndex(gridType, columnIndex, rowIndex);
                            if (gridType == 1){
                                RLEngine.instance.trackEvent(playerIdx, 0);
                            }
                            RLEngine.instance.players.setState(playerIdx, newState);
                        }
                        return true;
                    } else {
                        // A press on any other pad only makes it the selected pad.
                        int rowIndex = (int) v.getTag(R.id.row_tag);
                        int columnIndex = (int) v.getTag(R.id.colum_tag);
                        int padIndexInGrid = RLPlayer.padIndexInGrid(columnIndex, rowIndex);
                        PackController.instance.changePadIndexSelected(gridType, padIndexInGrid);
                    }
                } else { //normal mode instantly change state
                    // Playing goes on if the pad is not selected or is waiting to turn off. So a
                    // selected pad that is waiting off is set to on again, not stopped.
                    final boolean newState = !v.isSelected() || ((PadView) v).isWaitingOff();
                    int rowIndex = (int) v.getTag(R.id.row_tag);
                    int columnIndex = (int) v.getTag(R.id.colum_tag);
                    int playerIdx = RLPlayer.playerIndex(gridType, columnIndex, rowIndex);
                    int padIndexInGrid = RLPlayer.padIndexInGrid(columnIndex, rowIndex);
                    PackController.instance.changePadIndexSelected(gridType, padIndexInGrid);
                    // Recorded so a drag across the grid can be read as a swipe.
                    originTouchX = event.getX();

                    if (gridType == 1){
                        RLEngine.instance.trackEvent(playerIdx, 0);
                    }
                    RLEngine.instance.players.setState(playerIdx, newState);
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Ends any swipe tracking, then sends grid type 1's release event.
                originTouchX = -1;
                PadView padView = (PadView) v;
                int rowIndex = (int) v.getTag(R.id.row_tag);
                int columnIndex = (int) v.getTag(R.id.colum_tag);
                int playerIdx = RLPlayer.playerIndex(gridType, columnIndex, rowIndex);

                if (gridType == 1){
                    RLEngine.instance.trackEvent(playerIdx, 1);
                }

                // For play mode 2 the player runs only while the pad is held, so release stops it.
                if(padView.getPlayModeId() == 2){
                    RLEngine.instance.players.setState(playerIdx,false);
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves count only after a normal-mode press, and swipes only in grid type 0 on a
                // loop pad whose play mode is 0.
                if (originTouchX < 0) return false;
                if (gridType != 0) return true;
                PadController padController = PackController.instance.getCurrentLoopPadController();
                if (padController == null || padController.getPadWrapperInfo() == null)
                    return true;
                PadWrapperInfo padInfo = padController.getPadWrapperInfo();
                if (padInfo.playModeId != 0) return true;
                // a horizontal swipe wider than an eighth of the grid plays the whole line
                float minXToSwipe = padsLayout.getWidth() / 8;
                // The check repeats on every move event, so playWholePadLine can be called many
                // times during one swipe.
                if (Math.abs(originTouchX - event.getX()) > minXToSwipe) {
                    PackController.instance.playWholePadLine(RLPlayer.padIndexInGrid(padInfo.colNo, padInfo.rowNo));
                }
            }
            return false;
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        // When the base class gives no animation, the resource id passed in is loaded, so custom
        // fragment transitions still run.
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }
        if (animation != null) {
            final View view = getView();

            assert view != null;
            // A hardware layer is used while the animation runs, and onAnimationEnd clears it.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Native listeners are dropped for the length of the transition and added back
                    // when it ends, but only while the engine exists.
                    if (RLEngine.instance != null) {
                        unregisterFromNativeListeners();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                    if (RLEngine.instance != null) {
                        registerToNativeListeners();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return animation;
    }

    /**
     * Needs a live view; padsLayout is null between onDestroyView and the next onCreateView.
     */
    public PadView getCurrentPadFocused() {
        return padsLayout.getPadAt(currentPadIndexFocused);
    }

    public PadsLayout getPadsLayout() {
        return padsLayout;
    }

    @Override
    public void onTrackChanged(int colIndex, TrackWrapperInfo trackInfo) {
        // A negative column is ignored. The meter takes the track's color, or the column's default
        // when there is no track info or its color id is negative.
        if(colIndex < 0) return;
        int colorId = -1;
        if(trackInfo != null)
            colorId = trackInfo.colorId;
        if(colorId < 0){
            colorId = ColorUtils.getColorIDForCol(colIndex);
        }

        padsLayout.getVumeterAt(colIndex).setVumeterColor(ColorUtils.getPadActiveColor(colorId));
    }
}
