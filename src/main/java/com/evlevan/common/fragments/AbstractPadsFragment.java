package com.evlevan.common.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evlevan.common.R;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.widgets.AbstractPadView;
import com.evlevan.common.widgets.PadsLayout;

/**
 * A grid of pads of one grid type (0 loops, 1 drums, 2 sequences): the subclass makes the root
 * view, the pads layout and each pad; this class fills the grid, connects each pad to its
 * PadController while the PackController exists, and hands the grid mode (0 play, 1 edit,
 * 2 sequence choice, 3 select then play) to the pads.
 */
public abstract class AbstractPadsFragment<T extends AbstractPadView> extends Fragment implements PackController.Listener {

    protected int gridType = 0;
    protected int currentMode = 0;
    protected int currentPadIndexFocused = 0;
    protected boolean horizontalDisplayMode;
    protected int numCols;
    protected int numRows;
    protected PadsLayout<T> padsLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numCols = getResources().getInteger(R.integer.numCols);
        numRows = getResources().getInteger(R.integer.numRows);
        horizontalDisplayMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        retrieveInfosFromBundle(getArguments());
        retrieveInfosFromBundle(savedInstanceState);
    }

    /** Reads the fragment's settings (such as its grid type) from its arguments or saved state. */
    protected void retrieveInfosFromBundle(@Nullable Bundle args) {
    }

    protected abstract ViewGroup onCreateFragmentRootView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract PadsLayout<T> onCreatePadsLayout(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract T onCreatePadView(int rowNumber, int colNumber);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = onCreateFragmentRootView(inflater, container, savedInstanceState);
        PadsLayout<T> layout = onCreatePadsLayout(inflater, rootView, savedInstanceState);
        if (layout != null) {
            padsLayout = layout;
            for (int row = 0; row < numRows; row++) {
                for (int col = 0; col < numCols; col++) {
                    T padView = onCreatePadView(row, col);
                    if (padView != null) padsLayout.addPadView(padView);
                }
            }
        }
        return rootView;
    }

    /** Once the subclass has set its view up, the pads follow the PackController. */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        PackController.addListener(this);
    }

    @Override
    public void onDestroyView() {
        PackController.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void packControllerCreated() {
        connectPads(true);
        onRegisterToEngineListeners();
    }

    @Override
    public void packControllerWillBeDestroyed() {
        onUnregisterFromEngineListeners();
        connectPads(false);
    }

    private void connectPads(boolean connect) {
        if (padsLayout == null) return;
        for (int i = 0; i < padsLayout.getNumPads(); i++) {
            T padView = padsLayout.getPadAt(i);
            padView.connectToPadController(connect ? PackController.instance.getPadControllerForPlayerIndex(
                    RLPlayer.playerIndexFromPadIndex(gridType, i)) : null);
        }
    }

    /** Registers the pads (and other views) to the engine's listeners; the PackController exists. */
    protected abstract void onRegisterToEngineListeners();

    protected abstract void onUnregisterFromEngineListeners();

    /** Sets the grid mode, as the host asks. */
    public void setMode(int newMode) {
        if (newMode == currentMode) return;
        applyNewMode(newMode);
    }

    protected void applyNewMode(int newMode) {
        currentMode = newMode;
        if (padsLayout == null) return;
        for (int i = 0; i < padsLayout.getNumPads(); i++) {
            padsLayout.getPadAt(i).setPadMode(newMode);
        }
    }

    public boolean isInEditMode() {
        return currentMode == 1;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean horizontal = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (horizontal != horizontalDisplayMode && getView() != null) onModeDisplayChange(horizontal);
    }

    /** The edit panel moves between the side (horizontal) and the bottom of the screen. */
    protected void onModeDisplayChange(boolean horizontalDisplayMode) {
        this.horizontalDisplayMode = horizontalDisplayMode;
    }
}
