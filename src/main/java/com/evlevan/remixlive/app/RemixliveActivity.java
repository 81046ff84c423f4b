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
}
