package com.evlevan.remixlive.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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
    }

    // ---- The song sequencer, shown over the pads in overlay_fragment_container ----

    /** Shows or hides the song screen. */
    public void showSongSequence(boolean show) {
        androidx.fragment.app.FragmentManager fragments = getSupportFragmentManager();
        androidx.fragment.app.Fragment song = fragments.findFragmentByTag(com.evlevan.remixlive.fragments.SongSequenceFragment.TAG);
        if (show && song == null) {
            fragments.beginTransaction()
                    .add(R.id.overlay_fragment_container, new com.evlevan.remixlive.fragments.SongSequenceFragment(),
                            com.evlevan.remixlive.fragments.SongSequenceFragment.TAG)
                    .commitNow();
        } else if (!show && song != null) {
            fragments.beginTransaction().remove(song).commitNow();
        }
    }

    /** The pads screen's song button (android:onClick): opens or closes the song screen. */
    public void onSongSequenceClick(android.view.View view) {
        showSongSequence(getSupportFragmentManager().findFragmentByTag(com.evlevan.remixlive.fragments.SongSequenceFragment.TAG) == null);
    }

    /** Record mode 1, song-sequence recording: the song screen shows the pads' play being recorded into the song. */
    public void toggleSongSequenceRecording() {
        showSongSequence(true);
        ((com.evlevan.remixlive.fragments.SongSequenceFragment) getSupportFragmentManager()
                .findFragmentByTag(com.evlevan.remixlive.fragments.SongSequenceFragment.TAG))
                .getViewModel().toggleSongRecording();
    }
}
