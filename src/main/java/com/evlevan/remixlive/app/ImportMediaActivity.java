package com.evlevan.remixlive.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.fragments.ImportMediaFragment;

/**
 * Started for a result: shows ImportMediaFragment, which returns the checked audio files
 * ("import_ids") and the BPM ("bpm") through setResult.
 */
public class ImportMediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_media);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.import_samples);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ImportMediaFragment())
                    .commit();
        }
    }
}
