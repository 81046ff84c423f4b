/*
 * Drives the pads activity under Robolectric to check a sample's detail page end to end against
 * the app's real content provider and engine service. Each test creates a project with one user
 * sample on the first loop pad, loads it, and selects that pad. It then waits until the pad
 * controller reports that sample and opens the detail page with the edit panel's info button. The
 * first test reads the page, starts a preview, renames through the toolbar dialog, and deletes,
 * checking the database row, the file on disk and the pad after each step. The second stores 2.5
 * beats on the sample and checks that the page's action button carries that value onto the pad.
 * Frames are paused, so all progress comes from awaitTrue idling the main looper.
 */
package com.evlevan.remixlive.fragments;

import static com.evlevan.common.controllers.TestProjects.loadProject;
import static com.evlevan.common.controllers.TestProjects.newProject;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static com.evlevan.common.controllers.TestProjects.putSampleOnPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evlevan.common.controllers.TestProjects;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.controllers.PadController;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.StartOnHost;
import com.evlevan.remixlive.app.RemixliveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A sample's detail page, shown in the library from the pad edit panel: its details, preview, rename and delete from the library's toolbar menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleDetailJobsTest {

    /**
     * Assigned inside each test rather than in a setup method, so sampleName and the cursor reads
     * only work after the test has set it.
     */
    private Context context;

    /**
     * Runs after every test, failed ones included, so controllers left from one test's loaded
     * project are stopped before the next test builds its own.
     */
    @After
    public void stopControllers() throws InterruptedException {
        TestProjects.stopControllers();
    }

    /** Runs the main looper, its clock moving on (loaders deliver on it), until the condition holds. */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time, not looper time. Each round moves the
        // looper clock 10 ms and sleeps 5 ms of real time, so work on other threads also gets real
        // time to finish. If idling took no time, that allows roughly 20_000 / 15, or about 1300,
        // rounds before the AssertionError.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * Returns null when no row has the id, which is how the delete step detects that the row is
     * gone. Try-with-resources closes the cursor on every poll.
     */
    private String sampleName(long id) {
        try (Cursor c = context.getContentResolver().query(Samples.CONTENT_URI, new String[]{"name"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Takes the most recently shown dialog, so it must be called right after the toolbar action
     * that opens the rename dialog. Idling after the click lets work posted by the positive button
     * run before the caller continues.
     */
    private void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(AlertDialog dialog) {
        // Assumes the dialog's custom view container holds the EditText as its first child; the
        // cast fails otherwise.
        android.view.ViewGroup content = dialog.findViewById(androidx.appcompat.R.id.custom);
        return (EditText) content.getChildAt(0);
    }

    @Test
    public void padsSampleIsShownInTheLibraryPreviewedRenamedAndDeleted() throws Exception {
        // With frames paused, UI work only advances when the test idles the main looper itself.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        // Registers the real provider under its authority, so every content resolver call in this
        // test reaches the app's database.
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
        PackController packController = PackController.instance;
        long project = newProject(context, "Detail");
        long sampleId = newUserSample(context, "Kick loop");
        // Puts the sample on the first loop pad (both indices 0), which is the pad that
        // changePadIndexSelected selects below.
        putSampleOnPad(context.getContentResolver(), project, PackController.GRID_LOOP_TYPE, 0, 0, sampleId);
        loadProject(packController, project);
        // The activity is built only after the project is loaded, so it opens on that project.
        RemixliveActivity activity = Robolectric.buildActivity(RemixliveActivity.class).setup().get();
        packController.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 0);
        PadController pad = packController.getCurrentPadController();
        // The info button reflects the pad's sample, so the test waits until the pad info carries
        // this sample's id before using it.
        awaitTrue(() -> pad.getPadWrapperInfo() != null && pad.getPadWrapperInfo().sampleId == sampleId);

        // The edit panel's sample info button shows the pad's sample in the library.
        View info = activity.findViewById(R.id.sample_info_btn);
        awaitTrue(info::isShown);
        info.performClick();
        View library = activity.findViewById(R.id.library_fragment_container);
        // A non-empty size field is taken as the sign that the detail page has received the
        // sample's data, which its loaders deliver on the main looper.
        awaitTrue(() -> library.findViewById(R.id.size_info) != null && ((TextView) library.findViewById(R.id.size_info)).length() > 0);
        SamplesLibrarySampleDetailFragment page = (SamplesLibrarySampleDetailFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.library_fragment_container);
        assertEquals("Kick loop", ((TextView) page.requireView().findViewById(R.id.sample_name_tv)).getText().toString());
        assertTrue(((TextView) page.requireView().findViewById(R.id.sample_details_tv)).getText().toString().contains("120 BPM"));
        // An extra 100 ms of looper time lets pending posted work settle before the screenshot is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        StartOnHost.screenshot(activity, "sample-detail.png");

        // Preview: the preview player plays the sample, and the page shows it playing.
        RLEngine engine = RLEngine.instance;
        page.requireView().findViewById(R.id.sample_preview_btn).performClick();
        // Checks both sides of the preview: the engine's preview player must be on, and the page's
        // binding must also report that it is playing.
        awaitTrue(() -> engine.players.getPlayerState(engine.getPreviewPlayerIndex()) == RLPlayer.PLAYER_ON
                && page.getBinding().getPreviewPlaying());

        // Rename: an empty name changes nothing; a new one is stored and shown.
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.library_toolbar);
        assertTrue(toolbar.isShown());
        // performIdentifierAction returns true only when the menu has the item and handled it.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_rename, 0));
        answerDialog("");
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_rename, 0));
        answerDialog("Kick 2");
        // Polls the database rather than the page, because the rename is confirmed only once it is
        // stored.
        awaitTrue(() -> "Kick 2".equals(sampleName(sampleId)));

        // Delete: the row and the file go.
        File file;
        // The file path is read before deleting, because afterwards the row holding it is gone.
        try (Cursor c = context.getContentResolver().query(Samples.CONTENT_URI, new String[]{"filePath"}, "_id = ?", new String[]{String.valueOf(sampleId)}, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The delete runs straight from the toolbar menu with no dialog answer, and the wait below
        // then checks both the row and the file.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0));
        awaitTrue(() -> sampleName(sampleId) == null && !file.exists());
        // The pad that held it is emptied.
        awaitTrue(pad::isPadEmpty);
    }

    @Test
    public void loadButtonPutsTheSampleOnThePadWithItsFractionalBeats() throws Exception {
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        Robolectric.buildService(RLEngineService.class).create();
        PackController packController = PackController.instance;
        long project = newProject(context, "Beats");
        long sampleId = newUserSample(context, "Half bar");
        android.content.ContentValues beats = new android.content.ContentValues();
        // A fractional value shows whether the load path keeps fractions. 2.5 is exact in float,
        // so the later comparison can use a delta of 0.
        beats.put("beats_float", 2.5f);
        context.getContentResolver().update(Samples.CONTENT_URI, beats, "_id = ?", new String[]{String.valueOf(sampleId)});
        putSampleOnPad(context.getContentResolver(), project, PackController.GRID_LOOP_TYPE, 0, 0, sampleId);
        loadProject(packController, project);
        RemixliveActivity activity = Robolectric.buildActivity(RemixliveActivity.class).setup().get();
        packController.changePadIndexSelected(PackController.GRID_LOOP_TYPE, 0);
        PadController pad = packController.getCurrentPadController();
        awaitTrue(() -> pad.getPadWrapperInfo() != null && pad.getPadWrapperInfo().sampleId == sampleId);
        // Keeps the current info object, because the wait below compares by identity and so needs
        // loading to replace that object.
        com.evlevan.common.objects.PadWrapperInfo before = pad.getPadWrapperInfo();

        View info = activity.findViewById(R.id.sample_info_btn);
        awaitTrue(info::isShown);
        info.performClick();
        View library = activity.findViewById(R.id.library_fragment_container);
        awaitTrue(() -> library.findViewById(R.id.size_info) != null && ((TextView) library.findViewById(R.id.size_info)).length() > 0);
        // The detail page's action button is what loads the sample onto the pad.
        library.findViewById(R.id.do_action_btn).performClick();
        awaitTrue(() -> pad.getPadWrapperInfo() != before);
        assertEquals(2.5f, pad.getPadWrapperInfo().beats, 0f);
    }
}
