/*
 * A dialog showing a grid of pads sized by the numCols and numRows integer resources. Touching a
 * pad selects it in PackController for grid 0 and closes the dialog. While started, it listens to
 * RLEngine and PackController. Once the pack controller exists, each pad view is wired to its
 * PadController and the current loop pad is shown focused. While the engine runs, each view gets
 * progress, step and state updates for its player. Row and column tags on each view link it to its
 * pad and player index.
 */
package com.evlevan.remixlive.fragments;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.widgets.AbstractPadView;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.app.RemixliveActivity;
import com.evlevan.remixlive.widget.RemixlivePadView;
import com.evlevan.remixlive.widget.RemixlivePadsLayout;

public final class PadSelectionFragment extends DialogFragment implements  RLEngine.Listener, PackController.Listener, PackController.CurrentPadControllerListener {
    public RemixliveActivity activity;

    /**
     * Position in padsLayout of the focused pad. It starts at 0, so the first change unfocuses pad
     * 0.
     */
    int currentPadIndexFocused = 0;
    private RemixlivePadsLayout padsLayout;

    private final View.OnTouchListener onPadTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Selection happens on ACTION_DOWN and consumes the event. Every other action returns
            // false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int row = (int) v.getTag(R.id.row_tag);
                int column = (int) v.getTag(R.id.colum_tag);
                // Converts the view's row and column tags into a grid pad index, which is then
                // selected for grid 0.
                final int padIndex = RLPlayer.padIndexInGrid(column, row);
                PackController.instance.changePadIndexSelected(0, padIndex);
                getDialog().dismiss();
                return true;
            }
            return false;
        }
    };

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setCanceledOnTouchOutside(true);
        // Inflated with a null parent, because setContentView on the next line attaches it to the
        // dialog.
        padsLayout = (RemixlivePadsLayout) View.inflate(getContext(), R.layout.fragment_pads, null);

        dialog.setContentView(padsLayout);

        int numColsToDisplay = getResources().getInteger(R.integer.numCols);
        int numRowsToDisplay = getResources().getInteger(R.integer.numRows);
        padsLayout.setNumColsToDisplay(numColsToDisplay);
        padsLayout.setNumRowsToDisplay(numRowsToDisplay);

        for (int i = 0; i < numRowsToDisplay; i++) {
            for (int j = 0; j < numColsToDisplay; j++) {
                RemixlivePadView rawPadView = new RemixlivePadView(getContext());
                rawPadView.setGridType(0);
                padsLayout.addPadView(rawPadView);
                // These tags are what every later loop reads to find the player index, so lookups
                // do not depend on a view's position.
                rawPadView.setTag(R.id.row_tag, i);
                rawPadView.setTag(R.id.colum_tag, j);
                rawPadView.setOnTouchListener(onPadTouchListener);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        RLEngine.addListener(this);
        PackController.addListener(this);
    }

    @Override
    public void onStop() {
        RLEngine.removeListener(this);
        PackController.removeListener(this);
        super.onStop();
    }

    @Override
    public void onCurrentPadControllerChanged(PadController currentPadController) {
        // Focus moves only for a non-null controller of grid type 0. Otherwise the current focus
        // stays.
        if(currentPadController != null && currentPadController.getGridType() == 0){
            final int newPadIndex = RLPlayer.padIndexFromPlayerIndex(0, currentPadController.getPlayerIndex());

            // The old pad is unfocused before the new one, so only one pad shows focus at a time.
            padsLayout.getPadAt(currentPadIndexFocused).setFocused(false);

            currentPadIndexFocused = newPadIndex;

            padsLayout.getPadAt(currentPadIndexFocused).setFocused(true);

        }
    }

    @Override
    public void packControllerCreated() {
        final int totalVertical = padsLayout.getNumPads();
        for (int i = 0; i < totalVertical; i++) {
            AbstractPadView playerView = padsLayout.getPadAt(i);
            int row = (int) playerView.getTag(R.id.row_tag);
            int column = (int) playerView.getTag(R.id.colum_tag);
            // Each view's player index comes from grid 0 and the view's column and row tags. The
            // same formula is used in the other three loops.
            int playerIndex = RLPlayer.playerIndex(0, column, row);

            PadController padController = PackController.instance.getPadControllerForPlayerIndex(playerIndex);
            // Wires the view to its PadController.
            padController.registerPadListener(playerView, true);
        }

        // After registering, the handler is called once by hand so the current loop pad is focused
        // right away.
        PackController.instance.addCurrentPadControllerListener(this, false);
        onCurrentPadControllerChanged(PackController.instance.getCurrentLoopPadController());
    }

    @Override
    public void packControllerWillBeDestroyed() {
        final int totalVertical = padsLayout.getNumPads();
        for (int i = 0; i < totalVertical; i++) {
            AbstractPadView playerView = padsLayout.getPadAt(i);
            int row = (int) playerView.getTag(R.id.row_tag);
            int column = (int) playerView.getTag(R.id.colum_tag);
            int playerIndex = RLPlayer.playerIndex(0, column, row);

            PadController padController = PackController.instance.getPadControllerForPlayerIndex(playerIndex);
            padController.unRegisterPadListener(playerView);

        }

        PackController.instance.removeCurrentPadControllerListener(this);
    }

    @Override
    public void engineDidStart() {
        // REGISTER PROGRESS OF ALL PADS
        final int totalVertical = padsLayout.getNumPads();
        for (int i = 0; i < totalVertical; i++) {
            AbstractPadView playerView = padsLayout.getPadAt(i);
            int row = (int) playerView.getTag(R.id.row_tag);
            int column = (int) playerView.getTag(R.id.colum_tag);
            int playerIndex = RLPlayer.playerIndex(0, column, row);
            // Progress and step arrive time-synced, while state uses a plain listener. In each
            // case the pad view itself receives the named callback.
            RLEngine.instance.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_PERCENT, "playerProgressChanged", playerView);
            RLEngine.instance.players.registerTimeSyncedListener(playerIndex, RLPlayer.ListenableParam.PROGRESS_STEP, "playerStepChanged", playerView);
            RLEngine.instance.players.registerListener(playerIndex, RLPlayer.ListenableParam.STATE, "playerStateChanged", playerView);
        }

    }

    @Override
    public void engineWillStop() {
        // UNREGISTER LISTENERS OF ALL PADS
        final int totalVertical = this.padsLayout.getNumPads();
        for (int i = 0; i < totalVertical; i++) {
            AbstractPadView playerView = padsLayout.getPadAt(i);
            int row = (int) playerView.getTag(R.id.row_tag);
            int column = (int) playerView.getTag(R.id.colum_tag);
            int playerIndex = RLPlayer.playerIndex(0, column, row);
            // A single call per player removes all listeners of that view, covering the three
            // registrations made in engineDidStart.
            RLEngine.instance.players.unRegisterListener(playerIndex, playerView);
        }
    }
}
