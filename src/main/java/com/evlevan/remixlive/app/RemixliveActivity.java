package com.evlevan.remixlive.app;

import android.content.Intent;
import android.os.Bundle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.Observer;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.objects.PadWrapperInfo;

import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;

/**
 * The pads screen: it starts the engine service (which creates RLEngine, PackController and
 * MidiController) and hosts the pads grid and the pad edit panel of the loaded project.
 */
public class RemixliveActivity extends AppCompatActivity {

    /** The player whose pad the samples library is to open for, or -1. */
    public static int sOpenLibraryForPlayerIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RLEngineService.class));
        setContentView(R.layout.activity_remixlive);
        setupDrumLiveBars();
    }

    // ---- The drum live recording bars (shown over the pads while the sequences grid is played) ----

    private ComposeView drumLiveBarsView;

    private final Observer<Integer> drumLiveBarsGridObserver = gridType ->
            drumLiveBarsView.setVisibility(gridType != null && gridType == 2 ? View.VISIBLE : View.GONE);

    private final PackController.Listener drumLiveBarsPackListener = new PackController.Listener() {
        @Override
        public void packControllerCreated() {
            PackController.instance.currentGridTypeData.observe(RemixliveActivity.this, drumLiveBarsGridObserver);
        }

        @Override
        public void packControllerWillBeDestroyed() {
            PackController.instance.currentGridTypeData.removeObserver(drumLiveBarsGridObserver);
        }
    };

    private void setupDrumLiveBars() {
        drumLiveBarsView = new ComposeView(this);
        drumLiveBarsView.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.overlay_fragment_container)).addView(drumLiveBarsView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RemixliveDrumLiveBarsKt.setDrumLiveBarsContent(drumLiveBarsView, this);
        PackController.addListener(drumLiveBarsPackListener);
    }

    @Override
    protected void onDestroy() {
        PackController.removeListener(drumLiveBarsPackListener);
        super.onDestroy();
    }

    /** The record bar's sequence pad choice: the pads show the sequences grid to pick one. */
    void showSequencePadChoice() {
        if (PackController.instance != null) PackController.instance.changeGridSelected(2);
    }

    /** Opens the sequence of that player in the edit panel. */
    void editSequenceOfPlayer(int sequencePlayerIdx) {
        if (PackController.instance == null || sequencePlayerIdx < 0) return;
        PackController.instance.changePadIndexSelected(2, RLPlayer.padIndexFromPlayerIndex(2, sequencePlayerIdx));
    }

    /** Deletes the sequence from its pad (confirmed in the record bar's dialog). */
    void deleteSequence(PadWrapperInfo sequenceInfo) {
        if (PackController.instance == null) return;
        PadController padController = PackController.instance.getPadControllerForPlayerIndex(
                RLPlayer.playerIndex(2, sequenceInfo.colNo, sequenceInfo.rowNo));
        if (padController != null) padController.clearPad();
    }
}
