/*
 * Drives the song sequencer screen under Robolectric with native graphics. Setup creates the
 * engine service and a project with a user sample on the loop grid, waits for that pad's player to
 * be loaded and idle, builds RemixliveActivity and opens SongSequenceFragment with its button.
 * Tests act through the fragment's callbacks, through taps dispatched at the on-screen centre of
 * toolbar buttons, or through synthetic drag events, then check the view model and the note views
 * of SongSequenceMainContainer. The export tests go through OfflineRenderBottomSheetFragment and
 * its SongSequenceShareViewModel: the written RIFF file, the SessionRecordings row, and removal on
 * cancel.
 */
package com.evlevan.common.controllers;

import static com.evlevan.common.controllers.TestProjects.awaitTrue;
import static com.evlevan.common.controllers.TestProjects.loadProject;
import static com.evlevan.common.controllers.TestProjects.newProject;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static com.evlevan.common.controllers.TestProjects.putSampleOnPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.StartOnHost;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.app.RemixliveActivity;
import com.evlevan.remixlive.databinding.ContentSongSequenceToolBarBinding;
import com.evlevan.remixlive.fragments.OfflineRenderBottomSheetFragment;
import com.evlevan.remixlive.fragments.SamplesLibrarySampleDetailFragment;
import com.evlevan.remixlive.fragments.SongSequenceFragment;
import com.evlevan.remixlive.fragments.SongSequencePoolTrackFragment;
import com.evlevan.remixlive.viewmodels.SongSequenceShareViewModel;
import com.evlevan.remixlive.viewmodels.SongSequenceViewModel;
import com.evlevan.remixlive.widget.SongSequenceMainContainer;
import com.evlevan.remixlive.widget.SongSequenceNoteViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The song sequencer's jobs, from the pads screen (RemixliveActivity) on the engine stand-in and a
 * project with a loop on the loop grid's column 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongSequenceJobsTest {

    /** The blocks of the long song, all over its 256 beats: the render mixes each one at every frame. */
    private static final int SONG_BLOCKS = 64;

    /**
     * Kept so teardown can move the activity through pause, stop and destroy.
     */
    private ActivityController<RemixliveActivity> controller;
    private RemixliveActivity activity;
    private SongSequenceFragment song;
    /**
     * The loop pad's player index; every block the tests add or expect belongs to this player.
     */
    private int loopPlayer;

    @Before
    public void openSongScreen() throws IOException {
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        // Creating the service sets PackController.instance and RLEngine.instance, which are used
        // just below.
        Robolectric.buildService(RLEngineService.class).create();
        long projectId = newProject(context, "Song project");
        // Type, 1 and 0 match the playerIndex call below; the pool test later opens the pool's
        // column at adapter position 1 and finds this single track.
        putSampleOnPad(context.getContentResolver(), projectId, PackController.GRID_LOOP_TYPE, 1, 0, newUserSample(context, "Bass loop"));
        loadProject(PackController.instance, projectId);
        loopPlayer = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 1, 0);
        // Waiting for PLAYER_OFF makes sure the sample is loaded before the activity and the song
        // screen read the project.
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(loopPlayer) == RLPlayer.PLAYER_OFF);

        controller = Robolectric.buildActivity(RemixliveActivity.class).setup();
        activity = controller.get();
        // The same button toggles the screen: this click opens it, and the first test clicks it
        // again to close it.
        activity.findViewById(R.id.song_sequence_open_btn).performClick();
        song = (SongSequenceFragment) activity.getSupportFragmentManager().findFragmentByTag(SongSequenceFragment.TAG);
        assertNotNull(song);
        // One display frame attaches and lays out the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @After
    public void stopControllers() throws InterruptedException {
        // The activity is taken down before the controllers stop, so its views no longer listen to
        // them while they stop.
        controller.pause().stop().destroy();
        TestProjects.stopControllers();
    }

    /**
     * Asserts that there is exactly one complete note view and returns it; each step that should
     * leave a single block reads it through here.
     */
    private SongSequenceNoteViewBase onlyBlock() {
        SongSequenceMainContainer container = song.getBinding().songSequenceContainer;
        assertEquals(1, container.getCompleteNoteViews().size());
        return container.getCompleteNoteViews().iterator().next();
    }

    /**
     * DragEvent.obtain is not in the public SDK, so it is called by reflection with all twelve of
     * its parameters. Clip data is passed only for ACTION_DROP, the one action whose events carry
     * it; other actions get null.
     */
    private static DragEvent dragEvent(int action, ClipData clip) {
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ReflectionHelpers.ClassParameter.from(int.class, action),
                ReflectionHelpers.ClassParameter.from(float.class, 0f),
                ReflectionHelpers.ClassParameter.from(float.class, 0f),
                ReflectionHelpers.ClassParameter.from(float.class, 0f),
                ReflectionHelpers.ClassParameter.from(float.class, 0f),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(Object.class, null),
                ReflectionHelpers.ClassParameter.from(ClipDescription.class, clip.getDescription()),
                ReflectionHelpers.ClassParameter.from(ClipData.class, action == DragEvent.ACTION_DROP ? clip : null),
                ReflectionHelpers.ClassParameter.from(android.view.SurfaceControl.class, null),
                ReflectionHelpers.ClassParameter.from(com.android.internal.view.IDragAndDropPermissions.class, null),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
    }

    /**
     * The extras a dragged track carries: the pad's player index and its length in beats. Four
     * beats become 4 * 500 = 2000 ticks in the dropped-track test.
     */
    private Intent draggedTrack(int player, int beats) {
        return new Intent().putExtra("playerIdx", player).putExtra("numBeats", beats);
    }

    /**
     * A finger on the screen at the middle of the view, once a frame has shown the screen as it is: its
     * window hands the touch to whatever is there.
     */
    private static void tapOnScreen(View view) {
        // One frame first, so layout positions reflect the screen as it is before the location is
        // read.
        ComposeScreens.INSTANCE.frames(1);
        int[] at = new int[2];
        // Window coordinates equal the root view's coordinates. Adding half the size gives the
        // centre: a 40 by 40 button at (100, 20) is touched at (120, 40).
        view.getLocationInWindow(at);
        ComposeScreens.INSTANCE.tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 6);
    }

    /** The export sheet, opened from the song toolbar's export button. */
    private OfflineRenderBottomSheetFragment openExport() {
        tapOnScreen(song.getBinding().toolbar.songSequenceShare);
        // Runs the pending transaction so the sheet can be found by tag; the method returns null
        // if the tap did not open it.
        song.getChildFragmentManager().executePendingTransactions();
        return (OfflineRenderBottomSheetFragment) song.getChildFragmentManager().findFragmentByTag(OfflineRenderBottomSheetFragment.TAG);
    }

    @Test
    public void songBlocksFromTheEngineAreShownOnTheirTrack() {
        RLEngine engine = RLEngine.instance;
        // A block starting at tick 1000 and lasting 2000 ticks on the song sequence player; idling
        // delivers the engine change to the screen.
        engine.addNoteItemWithDurationAndStartOffset(engine.getSongSequencePlayerIdx(), loopPlayer, 1000, 2000, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Sixteen rule columns, the same count as the pool's columns in poolTrackRow.
        assertEquals(16, song.getBinding().songSequenceColumnRuleLayout.getChildCount());
        SongSequenceNoteViewBase block = onlyBlock();
        assertEquals(loopPlayer, block.getNoteItem().getPlayerIdx());
        // The end is start plus duration: 1000 + 2000 = 3000.
        assertEquals(3000, block.getNoteItem().getEventEnd());
        assertEquals(View.VISIBLE, block.getVisibility());
        // Closing the screen from the pads screen's button removes it.
        activity.findViewById(R.id.song_sequence_open_btn).performClick();
        // The second click on the open button removes the fragment at once.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(SongSequenceFragment.TAG));
    }

    @Test
    public void droppedTrackIsMovedDeletedThenUndoneAndRedone() {
        SongSequenceViewModel viewModel = song.getViewModel();
        // x = 0 drops the block at the song's start: tick 0 to tick 2000.
        song.onTrackDropped(draggedTrack(loopPlayer, 4), 0f);
        shadowOf(Looper.getMainLooper()).idle();
        SongSequenceNoteViewBase block = onlyBlock();
        assertEquals(4 * 500, block.getNoteItem().getEventEnd() - block.getNoteItem().getEventStart());

        // Select the block, drag it two beats right.
        song.noteViewClicked(block);
        // The block must be selected before it is moved and before the toolbar's copy acts on it.
        assertTrue(viewModel.getNoteItemIdsSelected().contains(block.getNoteItem().getId()));
        int width = song.getBinding().songSequenceContainer.getWidth();
        assertTrue(width > 0);
        // Two beats in pixels: width divided by the song length in beats, times 2. With a 1280 px
        // container and 64 beats that is 40 px. onNoteEditFinalized then commits the move: 2 beats
        // * 500 = tick 1000.
        song.onNoteViewMoved(block, Math.round(2f * width / viewModel.getSongSequenceLengthInBeats().get()), 0f);
        song.onNoteEditFinalized(block);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, onlyBlock().getNoteItem().getEventStart());

        // The toolbar's buttons, tapped where they are on the screen: copy it, paste the copy at the
        // song's start, delete the block, undo, redo.
        ContentSongSequenceToolBarBinding toolbar = song.getBinding().toolbar;
        tapOnScreen(toolbar.songSequenceCopy);
        tapOnScreen(toolbar.songSequencePaste);
        // The copy is pasted at tick 0 next to the moved block at 1000.
        assertEquals(2, viewModel.getSongNotes().size());
        tapOnScreen(toolbar.songSequenceRemove);
        // Remove takes the selected block, the one at 1000, which leaves the pasted copy at 0.
        assertEquals(0, onlyBlock().getNoteItem().getEventStart());
        tapOnScreen(toolbar.songSequenceUndo);
        // Undo brings the removed block back, giving two views; redo removes it again.
        assertEquals(2, song.getBinding().songSequenceContainer.getCompleteNoteViews().size());
        tapOnScreen(toolbar.songSequenceRedo);
        assertEquals(0, onlyBlock().getNoteItem().getEventStart());
    }

    @Test
    public void loopRangeIsSetAndToggled() {
        SongSequenceViewModel viewModel = song.getViewModel();
        tapOnScreen(song.getBinding().toolbar.loopBtn);
        // One tap both enables looping in the view model and selects the button.
        assertTrue(viewModel.getSongSequenceLoopEnabled().get());
        assertTrue(song.getBinding().toolbar.loopBtn.isSelected());
        assertEquals(View.VISIBLE, song.getBinding().songSequenceLoopView.getVisibility());
        viewModel.setLoopRange(4f, 8f);
        // setLoopRange is in beats; beat 4 becomes 4 * 500 = 2000 ticks.
        assertEquals(2000f, viewModel.getSongLoopInInTicks().getValue(), 0f);
        tapOnScreen(song.getBinding().toolbar.loopBtn);
        assertFalse(song.getBinding().toolbar.loopBtn.isSelected());
    }

    @Test
    public void playPositionFollowsTheClockWhilePlaying() throws IOException {
        // Eight beats give the song something to play beyond the four beats the clock advances.
        song.onTrackDropped(draggedTrack(loopPlayer, 8), 0f);
        ContentSongSequenceToolBarBinding toolbar = song.getBinding().toolbar;
        View seek = song.getBinding().seekIndicator;
        tapOnScreen(toolbar.songSequencePlayBtn);
        ComposeScreens.INSTANCE.frames(100);
        // Two seconds at 120 bpm: four beats of the song's 64, across the tracks.
        float position = song.getViewModel().getSongSequenceSeek().getValue();
        // 4 / 64 = 0.0625 of the song; 0.01 allows for frame timing.
        assertEquals(4f / 64, position, 0.01f);
        // The indicator is placed at the fraction times the container width, within 5 px.
        assertEquals(position * song.getBinding().songSequenceContainer.getWidth(), seek.getTranslationX(), 5f);
        assertTrue(toolbar.songSequencePlayBtn.isSelected());
        StartOnHost.screenshot(seek, "song.png");
        tapOnScreen(toolbar.songSequenceStopBtn);
        // Stop puts the indicator back at 0 without waiting for a frame.
        assertEquals(0f, seek.getTranslationX(), 0f);
        assertTrue(toolbar.songSequenceStopBtn.isSelected());
    }

    /** The pool's column 1, opened from the song screen's browse button, and its one track's row. */
    private View poolTrackRow() {
        tapOnScreen(song.getBinding().songSequenceBrowse);
        song.getChildFragmentManager().executePendingTransactions();
        // The pool page is part of the song fragment's view, added by the browse tap once the
        // transaction has run.
        RecyclerView columns = song.getView().findViewById(R.id.pool_rv);
        assertEquals(16, columns.getAdapter().getItemCount());
        // Two frames lay out the list so findViewHolderForAdapterPosition has a bound holder and
        // does not return null.
        ComposeScreens.INSTANCE.frames(2);
        tapOnScreen(columns.findViewHolderForAdapterPosition(1).itemView);
        song.getChildFragmentManager().executePendingTransactions();

        SongSequencePoolTrackFragment page = poolPage();
        // Column 1 holds one track, the loop pad filled in setup.
        assertEquals(1, page.recyclerView.getAdapter().getItemCount());
        ComposeScreens.INSTANCE.frames(2);
        return page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    private SongSequencePoolTrackFragment poolPage() {
        // Whatever occupies fragment_container; after a row is clicked this is the details
        // fragment, and the cast would fail.
        return (SongSequencePoolTrackFragment) song.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void poolColumnListsItsTracksAndPreviewsOne() throws IOException {
        View row = poolTrackRow();
        StartOnHost.screenshot(row, "song_pool.png");
        SongSequencePoolTrackFragment page = poolPage();
        row.findViewById(R.id.sample_preview_btn).performClick();
        int preview = RLEngine.instance.getPreviewPlayerIndex();
        // Any state at or above PLAYER_WAITOFF counts, so the check relies on how these state
        // constants are ordered.
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(preview) >= RLPlayer.PLAYER_WAITOFF);

        // Dragging the row onto the song adds a block of its pad where it is dropped.
        page.onItemDrag(row, null);
        // Starting the drag hides the row while it is dragged.
        assertEquals(View.INVISIBLE, row.getVisibility());
        Intent track = draggedTrack(loopPlayer, 2);
        ClipData clip = ClipData.newIntent("pad_clip_drag:1", track);
        SongSequenceMainContainer container = song.getBinding().songSequenceContainer;
        // The drop follows ACTION_DRAG_STARTED, as in a real drag; both go straight to the
        // container.
        container.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, clip));
        container.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, clip));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loopPlayer, onlyBlock().getNoteItem().getPlayerIdx());
    }

    /** A pool track's row opens its sample's details, ready to be dragged onto the song. */
    @Test
    public void poolTrackOpensItsSampleDetails() {
        poolTrackRow().performClick();
        // The click replaces the pool page in fragment_container with the sample details.
        song.getChildFragmentManager().executePendingTransactions();

        Fragment details = song.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(details instanceof SamplesLibrarySampleDetailFragment);
        assertTrue(((SamplesLibrarySampleDetailFragment) details).isInSongSequencePoolContext());
        // Each check lets 20 ms of frames pass before reading the name, until the loader's result
        // is shown.
        awaitTrue(() -> {
            // Frames pass: a frame lifts the layout's barrier on the loader's result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "Bass loop".contentEquals(((TextView) details.requireView().findViewById(R.id.sample_name_tv)).getText());
        });
    }

    @Test
    public void recordChoiceOfTheSongRecordsIntoTheSong() {
        activity.findViewById(R.id.record_btn).performClick();
        activity.findViewById(R.id.song_sequence_recording_choice_btn).performClick();
        // getRecordMode() reads 1 after the song choice; the master choice below ends the song
        // recording.
        assertEquals(1, activity.getRecordMode());
        assertTrue(RLEngine.instance.isSongSequenceRecording());
        assertTrue(song.getViewModel().isInRecordingState().getValue());
        // Forces data binding to apply now, so the play button's disabled state is visible without
        // a frame.
        song.getBinding().executePendingBindings();
        assertFalse(song.getBinding().toolbar.songSequencePlayBtn.isEnabled());
        // The master choice ends it.
        activity.findViewById(R.id.record_btn).performClick();
        activity.findViewById(R.id.master_recording_choice_btn).performClick();
        assertFalse(RLEngine.instance.isSongSequenceRecording());
    }

    @Test
    public void exportRendersTheSongIntoARecording() throws IOException {
        // For any data source, Robolectric's MediaPlayer reports a 2000 ms duration with no
        // preparation delay, the length of the rendered song.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        song.onTrackDropped(draggedTrack(loopPlayer, 4), 0f);
        OfflineRenderBottomSheetFragment sheet = openExport();
        SongSequenceShareViewModel share = sheet.getViewModel();
        awaitTrue(() -> {
            // Listeners are refreshed on each check so the share view model sees the render's
            // progress. Only an explicit false stops the wait; a null value does not.
            RLEngine.instance.refreshAllListeners();
            return Boolean.FALSE.equals(share.isExporting().getValue());
        });
        assertEquals(1f, share.getRenderingProgress().getValue(), 0f);
        // The recording made takes the progress' place.
        View sheetView = sheet.requireView();
        // Six frames let the sheet replace the progress layout with the recording's name.
        ComposeScreens.INSTANCE.frames(6);
        assertFalse(sheetView.findViewById(R.id.rendering_progress_layout).isShown());
        TextView name = sheetView.findViewById(R.id.record_name);
        assertTrue(name.isShown());
        assertEquals(share.getRecordingName().getValue(), name.getText().toString());
        StartOnHost.screenshot(sheetView, "export_done.png");
        File master = new File(share.getMasterFilePath());
        // The rendered file is named after the project.
        assertTrue(master.getName().startsWith("Song project"));
        // Four beats at 120 bpm: two seconds of 16-bit stereo at 44.1 kHz after the header.
        assertEquals(44 + 2 * 44100 * 4, master.length());
        byte[] riff = new byte[4];
        try (FileInputStream in = new FileInputStream(master)) {
            assertEquals(4, in.read(riff));
        }
        assertEquals("RIFF", new String(riff));
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                RemixLiveDatabaseHelper.SessionRecordings.CONTENT_URI, new String[]{"name"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The recording row's name is the file name with ".m4a" removed; replace changes
            // nothing if the name has no such suffix.
            assertEquals(master.getName().replace(".m4a", ""), row.getString(0));
        }
    }

    @Test
    public void exportWithoutAProjectReportsAnError() {
        // Built directly through the factory with no project. The idle lets its start-up work post
        // the error.
        SongSequenceShareViewModel share = new SongSequenceShareViewModel.Factory(RuntimeEnvironment.getApplication(), null, -1L, null)
                .create(SongSequenceShareViewModel.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(R.string.error_record), share.getErrorRes().getValue());
        assertEquals(null, share.getMasterFilePath());
    }

    @Test
    public void cancelDuringALongRenderStopsItAndRemovesItsFile() throws IOException {
        // A long song of many blocks, so that the render is still running when Cancel is tapped.
        for (int i = 0; i < SONG_BLOCKS; i++) song.onTrackDropped(draggedTrack(loopPlayer, 256), 0f);
        // Opening the sheet starts the render, and its target file path is already known.
        OfflineRenderBottomSheetFragment sheet = openExport();
        File master = new File(sheet.getViewModel().getMasterFilePath());
        ProgressBar bar = sheet.requireView().findViewById(R.id.rendering_progress_bar);
        // One frame per check until the bar shows progress, which proves the render is underway.
        awaitTrue(() -> {
            ComposeScreens.INSTANCE.frames(1);
            return bar.getProgress() > 0;
        });
        assertFalse(bar.isIndeterminate());
        // Below 100 means the render is still running when Cancel is tapped.
        assertTrue(bar.getProgress() < 100);
        assertTrue(master.exists());
        StartOnHost.screenshot(bar, "export_rendering.png");
        tapOnScreen(sheet.requireView().findViewById(R.id.rendering_cancel_tv));
        // Cancel dismisses the sheet at once.
        assertEquals(null, song.getChildFragmentManager().findFragmentByTag(OfflineRenderBottomSheetFragment.TAG));
        // The file's removal is awaited, not asserted right away, since it may happen only after
        // the render stops.
        awaitTrue(() -> !master.exists());
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                RemixLiveDatabaseHelper.SessionRecordings.CONTENT_URI, null, null, null, null)) {
            // A cancelled render leaves no recording row.
            assertEquals(0, rows.getCount());
        }
    }
}
