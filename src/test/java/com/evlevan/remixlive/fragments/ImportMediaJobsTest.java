/*
 * Tests media import along two paths. TestMediaStore is registered under MediaStore's authority
 * and serves the rows that deviceWav() adds after writing a WAV file into the cache directory. The
 * first test lists those rows in ImportMediaActivity, checks one, confirms a manual BPM and reads
 * the result intent. The second test starts from RemixliveActivity with the engine service and a
 * loaded project, and delivers a result to it as if ImportMediaActivity had returned. It then
 * polls until the pad holds the file and the database has a matching user sample.
 */
package com.evlevan.remixlive.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.controllers.TestProjects;
import com.evlevan.common.objects.ImportMediaDesc;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.app.ImportMediaActivity;

import com.evlevan.common.controllers.MidiController;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.app.RemixliveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Picking audio files of the device's media store for import. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class ImportMediaJobsTest {

    /** The device's audio files: the rows of MediaStore.Audio.Media, filtered by title as asked. */
    public static class TestMediaStore extends ContentProvider {
        /**
         * Static, so deviceWav() can add rows before any provider instance exists; the column
         * order fixes the indexes 0, 1 and 2 that query reads.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[]{"_id", MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE});

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The rows are copied into a new cursor, so the caller never holds or closes the
            // shared one.
            MatrixCursor result = new MatrixCursor(rows.getColumnNames());
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                String title = rows.getString(2);
                if (args == null || args.length == 0 || title.contains(args[0].replace("%", ""))) {
                    result.addRow(new Object[]{rows.getLong(0), rows.getString(1), title});
                }
            }
            return result;
        }

        @Override public String getType(Uri uri) { return null; }
        /**
         * Read-only: writes change nothing and report no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static File deviceWav(String name) throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name + ".wav");
        TestProjects.writeWav(file, 22050);
        // Ids come from the current row count plus one, so the first file gets 1 and the second
        // gets 2.
        TestMediaStore.rows.addRow(new Object[]{TestMediaStore.rows.getCount() + 1L, file.getPath(), name});
        return file;
    }

    @Test
    public void checkedTracksAndManualBpmAreReturnedToTheCaller() throws Exception {
        // The provider must be registered before the activity is built, so the activity's media
        // queries reach it.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        deviceWav("Guitar riff");
        File vocal = deviceWav("Vocal chop");
        ActivityController<ImportMediaActivity> controller = Robolectric.buildActivity(ImportMediaActivity.class).setup();
        ImportMediaActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits until both added files are listed.
        TestProjects.awaitTrue(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measure and layout give the list a size so that its view holders are bound; without
        // them, findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Nothing checked: import is off. Checking the second track turns it on.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_import).isEnabled());
        // Position 1 holds the second added file, "Vocal chop", which is the track the result is
        // checked against.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idling lets the menu update run, so the import item becomes enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_import).isEnabled());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_import));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<android.widget.RadioButton>findViewById(R.id.radio_manual_bpm).performClick();
        dialog.<android.widget.EditText>findViewById(R.id.bpm_edit_text).setText("95");
        // With manual BPM chosen, confirming returns the typed 95 instead of a detected tempo.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(95, result.getIntExtra("bpm", -1));
        ArrayList<ImportMediaDesc> picked = result.getParcelableArrayListExtra("import_ids");
        // Only the checked track is returned; the unchecked "Guitar riff" is left out.
        assertEquals(1, picked.size());
        assertEquals(vocal.getPath(), picked.get(0).filePath);
        assertEquals("Vocal chop", picked.get(0).displayName);
    }

    @Test
    public void filesPickedFromThePadsEditPanelAreImportedAndLoadedIntoThePad() throws Exception {
        // The setup is the same as in the settings tests: paused frames, the content provider,
        // then the engine service.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
        try {
            android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
            TestProjects.loadProject(PackController.instance, TestProjects.newProject(context, "Import"));
            RemixliveActivity activity = Robolectric.buildActivity(RemixliveActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Selects the player of the loop grid at index pair 0, 0, which is the pad the import
            // should fill.
            int player = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 0, 0);

            // For that pad this starts ImportMediaActivity, and the test answers it directly
            // rather than running the picker.
            activity.startImportAndLoadSampleIfAvailable(player);
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImportMediaActivity.class.getName(), pick.getComponent().getClassName());
            ImportMediaDesc picked = new ImportMediaDesc();
            picked.filePath = deviceWav("Guitar riff").getPath();
            picked.displayName = "Guitar riff";
            ArrayList<ImportMediaDesc> result = new ArrayList<>();
            result.add(picked);
            // The result carries the same extras that the first test reads back, with bpm set to
            // -1.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("import_ids", result).putExtra("bpm", -1));

            PadController pad = PackController.instance.getPadControllerForPlayerIndex(player);
            // The import's callbacks are posted ahead on the main looper's clock.
            long end = System.currentTimeMillis() + 20_000;
            // The loop interleaves main-looper time with real sleeps, so both the posted callbacks
            // and any work on other threads can move forward; it fails after 20 seconds of real
            // time.
            while (!(pad.getPadWrapperInfo() != null && picked.filePath.equals(pad.getPadWrapperInfo().filePath))) {
                assertTrue("imported sample not loaded", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                Thread.sleep(5);
            }
            // Looks up the sample row by file path, so the check covers what the import wrote to
            // the database.
            try (Cursor sample = context.getContentResolver().query(com.evlevan.common.database.RemixLiveDatabaseHelper.Samples.CONTENT_URI,
                    new String[]{"_id", "name", "isUser"}, "filePath = ?", new String[]{picked.filePath}, null)) {
                assertTrue(sample.moveToFirst());
                assertEquals("Guitar riff", sample.getString(1));
                // isUser is 1, and the pad refers to this same row by its id.
                assertEquals(1, sample.getInt(2));
                assertEquals(sample.getLong(0), pad.getPadWrapperInfo().sampleId);
            }
        } finally {
            // The short sleep and idle let pending import work end before the singletons are
            // destroyed.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (PackController.instance != null) PackController.destroyInstance();
            if (MidiController.instance != null) MidiController.destroyInstance();
            if (RLEngine.instance != null) RLEngine.deleteInstance();
        }
    }
}
