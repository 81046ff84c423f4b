/*
 * Runs RemixliveActivity under Robolectric on a 1280x800 landscape screen against projects built
 * through TestProjects. It exercises the pads screen by sending touch, click and drag events to
 * its views. Each test writes projects and samples through the content provider and opens one with
 * openProject. It then reads results back from pad views, the pads fragment, PackController and
 * the player states in RLEngine. The choreographer is paused, so time moves only when the helpers
 * idle the main looper; tap, idle and awaitOnScreen decide when posted work, delays, animations
 * and frames run. The engine service and provider are created before each test, and the activity
 * and controllers are torn down after it.
 */
package com.evlevan.remixlive.app;

import static com.evlevan.common.controllers.TestProjects.awaitTrue;
import static com.evlevan.common.controllers.TestProjects.loadProject;
import static com.evlevan.common.controllers.TestProjects.newProject;
import static com.evlevan.common.controllers.TestProjects.newUserSample;
import static com.evlevan.common.controllers.TestProjects.putSampleOnPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.evlevan.common.billing.BillingResponseCode;
import com.evlevan.common.billing.PricingType;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.controllers.TestProjects;
import com.evlevan.common.controllers.PackController;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.evlevan.remixlive.fragments.RemixlivePadsFragment;
import com.evlevan.remixlive.widget.RLVumeter;
import com.evlevan.remixlive.widget.RemixliveAbstractPadView;
import com.evlevan.remixlive.widget.RemixlivePadsLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The pads screen's jobs: RemixliveActivity with a project loaded, driven by touch events on its
 * pad views, read back from the views and the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class, qualifiers = "w1280dp-h800dp-land")
public class PadsScreenTest {

    /**
     * Grid type of the loop pads, passed to the project and player-index helpers.
     */
    private static final int LOOPS = PackController.GRID_LOOP_TYPE;
    /**
     * One display frame of looper time; awaitOnScreen draws and idles this much per step, and
     * short waits after clicks use it.
     */
    private static final Duration FRAME = Duration.ofMillis(20);

    private Context context;
    private ContentResolver resolver;
    /**
     * Set by openProject; stays null when a test never opens the screen, which teardown checks.
     */
    private ActivityController<RemixliveActivity> activityController;
    private RemixliveActivity activity;

    @Before
    public void startService() {
        // Paused before anything is built, so frame callbacks wait for the looper clock that the
        // idle helpers move.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        resolver = context.getContentResolver();
        Robolectric.buildService(RLEngineService.class).create();
    }

    @After
    public void stop() throws InterruptedException {
        // The activity is closed before the controllers stop, and only if a test opened it.
        if (activityController != null) activityController.pause().stop().destroy();
        TestProjects.stopControllers();
    }

    @Test
    public void touchedPadPlaysAndAHoldPadStopsOnRelease() throws IOException {
        long project = newProject(context, "Touch");
        putSampleOnPad(resolver, project, LOOPS, 0, 0, newUserSample(context, "Beat"));
        putSampleOnPad(resolver, project, LOOPS, 1, 0, newUserSample(context, "Lead"));
        // openProject waits until the Lead player reports off, the state it takes as loaded,
        // before building the activity.
        openProject(project, RLPlayer.playerIndex(LOOPS, 1, 0));
        int beat = RLPlayer.playerIndex(LOOPS, 0, 0);
        int lead = RLPlayer.playerIndex(LOOPS, 1, 0);

        // A loop plays on touch and stays on after release; the pad shows it playing.
        tap(pad(0, 0));
        // tap dispatches down and up and idles the looper after each, so the new state can be read
        // without a further wait.
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance.players.getPlayerState(beat));
        assertTrue(pad(0, 0).isSelected());
        assertEquals("Beat", pad(0, 0).getPadName());

        // A hold pad plays while held, and stops on release.
        PackController.instance.getPadControllerForPlayerIndex(lead).setPlayMode(2);
        // setPlayMode(2) above is the mode this test treats as hold; the 500 ms idle lets the
        // change settle before the pad is pressed.
        idle(Duration.ofMillis(500));
        touch(pad(1, 0), MotionEvent.ACTION_DOWN);
        // On press the engine may still be waiting to start the player, so either waiting-on or on
        // is accepted.
        assertTrue(RLEngine.instance.players.getPlayerState(lead) == RLPlayer.PLAYER_WAITON
                || RLEngine.instance.players.getPlayerState(lead) == RLPlayer.PLAYER_ON);
        touch(pad(1, 0), MotionEvent.ACTION_UP);
        // Release stops the hold pad at once and clears its selected look.
        assertEquals(RLPlayer.PLAYER_OFF, RLEngine.instance.players.getPlayerState(lead));
        assertFalse(pad(1, 0).isSelected());

        // A second touch stops the loop.
        tap(pad(0, 0));
        assertEquals(RLPlayer.PLAYER_OFF, RLEngine.instance.players.getPlayerState(beat));
        assertFalse(pad(0, 0).isSelected());
    }

    @Test
    public void loopStartWaitsForTheProjectQuantizeStepAndTheMeterFollowsIt() throws IOException {
        long project = newProject(context, "Quantize");
        putSampleOnPad(resolver, project, LOOPS, 0, 0, newUserSample(context, "Drums"));
        putSampleOnPad(resolver, project, LOOPS, 2, 0, newUserSample(context, "Bass"));
        openProject(project, RLPlayer.playerIndex(LOOPS, 2, 0));
        int bass = RLPlayer.playerIndex(LOOPS, 2, 0);

        // The first loop starts the clock; the second, pressed a beat later, waits for the next
        // bar (the project's quantize, 4 beats at 120 BPM: 2 s).
        tap(pad(0, 0));
        // Timeline: Drums is tapped at t=0 and starts the clock; Bass is tapped at about 0.5 s.
        idle(Duration.ofMillis(500));
        tap(pad(2, 0));
        // Bass is waiting for the next bar, and its track meter still reads zero.
        assertEquals(RLPlayer.PLAYER_WAITON, RLEngine.instance.players.getPlayerState(bass));
        assertEquals(0f, vumeter(2).getLevel(), 0f);
        // At about 1.5 s the bar at 2 s has not come, so Bass is still waiting.
        idle(Duration.ofMillis(1000));
        assertEquals(RLPlayer.PLAYER_WAITON, RLEngine.instance.players.getPlayerState(bass));
        // At about 2.2 s the bar boundary has passed and Bass is playing.
        idle(Duration.ofMillis(700));
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance.players.getPlayerState(bass));
        assertTrue(pad(2, 0).isSelected());

        // The track meter shows the level the engine reports for the playing loop.
        assertTrue(vumeter(2).getLevel() > 0f);
        // Track 3 has no loop, so its meter stays at zero.
        assertEquals(0f, vumeter(3).getLevel(), 0f);
    }

    @Test
    public void lockedPadOffersTheStoreUntilItsPackIsBought() throws IOException {
        long premiumPack = newProject(context, "Premium");
        // The project row is turned into a premium store pack: not the user's, premium pricing,
        // and the product id the later purchase names.
        ContentValues premium = new ContentValues();
        premium.put("isUser", 0);
        premium.put("isPremium", PricingType.PREMIUM.ordinal());
        premium.put("productId", "pack.premium");
        resolver.update(ContentUris.withAppendedId(Packs.CONTENT_URI, premiumPack), premium, null, null);
        long sample = newPackSample(premiumPack);
        putSampleOnPad(resolver, premiumPack, LOOPS, 0, 0, sample);
        long project = newProject(context, "Mine");
        // The same pack sample goes on the user's own project; the pad there is expected to lock
        // because the sample belongs to the premium pack.
        putSampleOnPad(resolver, project, LOOPS, 3, 1, sample);
        int player = RLPlayer.playerIndex(LOOPS, 3, 1);
        openProject(project, player);
        // Waits until the pad controller's lockedPad value is true, so the tap below meets a
        // locked pad.
        awaitTrue(() -> PackController.instance.getPadControllerForPlayerIndex(player).lockedPad.getValue());

        tap(pad(3, 1));
        // A locked pad does not play; a dialog offers the store instead.
        assertEquals(RLPlayer.PLAYER_OFF, RLEngine.instance.players.getPlayerState(player));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts SubscriptionInterstitialActivity, which Robolectric records
        // as started rather than running it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(FRAME);
        assertEquals(SubscriptionInterstitialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A purchase whose id matches the pack's productId unlocks the pad without reopening the
        // project.
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.Companion.getOK(),
                Collections.singletonList(new PurchaseDetail("pack.premium", 1L,
                        Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")));
        idle(FRAME);
        tap(pad(3, 1));
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance.players.getPlayerState(player));
        // getLatestDialog may still return the earlier dialog, now closed; the check holds as long
        // as no store dialog is open after the second tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void padDraggedInEditModeSwapsWithTheOneItIsDroppedOn() throws IOException {
        long project = newProject(context, "Drag");
        putSampleOnPad(resolver, project, LOOPS, 0, 2, newUserSample(context, "Vocal"));
        openProject(project, RLPlayer.playerIndex(LOOPS, 0, 2));

        // A tap on an empty pad opens the edit layout: the grid goes to edit mode.
        tap(pad(5, 5));
        // 400 ms lets the switch to edit mode finish before it is checked.
        idle(Duration.ofMillis(400));
        assertTrue(padsFragment().isInEditMode());

        // The first touch selects the pad, a long press on the selected pad drags it.
        tap(pad(0, 2));
        // After the tap selected the pad, a second press held 800 ms on it starts the drag.
        touch(pad(0, 2), MotionEvent.ACTION_DOWN);
        idle(Duration.ofMillis(800));
        assertTrue(pad(0, 2).isPadDragging());
        touch(pad(0, 2), MotionEvent.ACTION_UP);

        // The system hands the drag to the grid, then drops its data on the pad under the finger.
        RemixlivePadsLayout padsLayout = activity.findViewById(R.id.pads_layout);
        // The drag data carries the dragged pad's player index under "index", read from
        // PackController's current player index after the pad was selected.
        ClipData dragged = ClipData.newIntent("", new Intent().putExtra("index", PackController.instance.getCurrentPlayerIndex()));
        // Robolectric runs no system drag, so the started and drop events are built and dispatched
        // to the grid by hand, in that order.
        padsLayout.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        // The drop point is 2 px inside the top-left corner of pad (4, 1).
        padsLayout.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(pad(4, 1).getLeft() + 2).setY(pad(4, 1).getTop() + 2).setClipData(dragged).build());
        idle(Duration.ofMillis(200));
        // The swap reaches the views over later frames, so awaitOnScreen draws and idles until the
        // sample's name shows on the target pad.
        awaitOnScreen(() -> "Vocal".equals(pad(4, 1).getPadName()));
        assertFalse(pad(0, 2).isPadDragging());
        // Pad (4, 1) was empty, so after the swap the source pad must become empty.
        awaitOnScreen(() -> pad(0, 2).isEmpty());
    }

    @Test
    public void holdPadPlaysWhileHeldInEditMode() throws IOException {
        long project = newProject(context, "Hold");
        putSampleOnPad(resolver, project, LOOPS, 1, 0, newUserSample(context, "Pad"));
        int hold = RLPlayer.playerIndex(LOOPS, 1, 0);
        openProject(project, hold);
        // Mode 2 again, set before entering edit mode so the pad is a hold pad there.
        PackController.instance.getPadControllerForPlayerIndex(hold).setPlayMode(2);
        idle(Duration.ofMillis(500));
        // Tapping an empty pad opens the edit layout and puts the grid in edit mode.
        tap(pad(5, 5));
        idle(Duration.ofMillis(400));
        assertTrue(padsFragment().isInEditMode());

        // In edit mode a hold pad still plays while pressed and stops on release.
        touch(pad(1, 0), MotionEvent.ACTION_DOWN);
        int state = RLEngine.instance.players.getPlayerState(hold);
        assertTrue(state == RLPlayer.PLAYER_WAITON || state == RLPlayer.PLAYER_ON);
        touch(pad(1, 0), MotionEvent.ACTION_UP);
        assertEquals(RLPlayer.PLAYER_OFF, RLEngine.instance.players.getPlayerState(hold));
    }

    @Test
    public void playingPadMovesToTheTransientZoneWhenTheLiveSetMovesOn() throws IOException {
        long first = newProject(context, "Set one");
        putSampleOnPad(resolver, first, LOOPS, 4, 0, newUserSample(context, "Groove"));
        long second = newProject(context, "Set two");
        openProject(first, RLPlayer.playerIndex(LOOPS, 4, 0));
        // commit writes the live-set preference synchronously, before the loop is started and the
        // next project loaded.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("live_set_enabled", true).commit();
        tap(pad(4, 0));

        // Loading the second project while Groove plays should move the playing pad to the
        // transient zone.
        loadProject(PackController.instance, second);
        View zone = activity.findViewById(R.id.transient_pads_zone);
        // The player index the moved loop is expected at, computed from transientPlayerIdxStart
        // for the loop grid.
        int transientPlayer = RLEngine.transientPlayerIdxStart(LOOPS) - 4;
        // Found among the pads fragment's direct children by transient player index before the pad
        // is shown.
        RemixliveAbstractPadView transientPad = transientPadView(transientPlayer);
        // The zone and the pad become visible over later frames, so awaitOnScreen draws until both
        // are.
        awaitOnScreen(() -> zone.getVisibility() == View.VISIBLE && transientPad.getVisibility() == View.VISIBLE);
        assertEquals("Groove", transientPad.getPadName());
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance.players.getPlayerState(transientPlayer));

        // A touch on the transient pad stops it: it is unloaded and the zone goes.
        tap(transientPad);
        // After the touch the zone hides, the player is freed and the pad is left invisible rather
        // than gone.
        awaitOnScreen(() -> zone.getVisibility() == View.GONE);
        assertEquals(RLPlayer.PLAYER_FREE, RLEngine.instance.players.getPlayerState(transientPlayer));
        assertEquals(View.INVISIBLE, transientPad.getVisibility());
    }

    @Test
    public void sequencePadChosenStartsRecordingAPatternFromTheDrums() {
        long project = newProject(context, "Pattern");
        // -1 skips the wait for a loaded player, since this project has no samples.
        openProject(project, -1);
        // The grid is switched through PackController, and one frame lets the screen follow.
        PackController.instance.changeGridSelected(PackController.GRID_SEQUENCE_TYPE);
        idle(FRAME);

        // On the sequence grid the record button asks for a pad; the pad touched is chosen.
        activity.findViewById(R.id.record_btn).performClick();
        // With the record button armed, this touch chooses the sequence pad to record.
        tap(pad(2, 3));
        awaitOnScreen(() -> PackController.instance.isInPadRecording());

        // Player index of the chosen pad on the sequence grid, which recording must keep.
        int chosen = RLPlayer.playerIndex(PackController.GRID_SEQUENCE_TYPE, 2, 3);
        assertTrue(PackController.instance.isInPadRecording());
        assertEquals(chosen, PackController.instance.getCurrentPlayerIdxRecording());
        // Starting the pattern switches both PackController's current grid and the pads fragment's
        // grid_type argument to drums.
        assertEquals(PackController.GRID_DRUM_TYPE, (int) PackController.instance.currentGridTypeData.getValue());
        assertEquals(PackController.GRID_DRUM_TYPE, padsFragment().getArguments().getInt("grid_type"));
    }

    @Test
    public void recordChoiceOpensFromItsButtonAndSetsTheRecordMode() {
        openProject(newProject(context, "Record"), -1);
        // The record choice buttons are looked up inside the overlay container.
        View overlay = activity.findViewById(R.id.overlay_fragment_container);

        activity.findViewById(R.id.record_btn).performClick();
        idle(FRAME);
        View songChoice = overlay.findViewById(R.id.song_sequence_recording_choice_btn);
        assertTrue(songChoice.isShown());
        songChoice.performClick();
        idle(FRAME);
        // The song-sequence choice sets record mode 1 and closes the choice.
        assertEquals(1, activity.getRecordMode());
        assertFalse(songChoice.isShown());

        activity.findViewById(R.id.record_btn).performClick();
        idle(FRAME);
        View masterChoice = overlay.findViewById(R.id.master_recording_choice_btn);
        assertTrue(masterChoice.isShown());
        masterChoice.performClick();
        idle(FRAME);
        // The master choice sets record mode 0 and closes the choice.
        assertEquals(0, activity.getRecordMode());
        assertFalse(masterChoice.isShown());
    }

    @Test
    public void gridButtonsChooseTheSequencesAndDrumsWhosePadsPlay() throws IOException {
        long project = newProject(context, "Grids");
        putSampleOnPad(resolver, project, PackController.GRID_DRUM_TYPE, 1, 0, newUserSample(context, "Snare"));
        int snare = RLPlayer.playerIndex(PackController.GRID_DRUM_TYPE, 1, 0);
        openProject(project, snare);

        // tap sends touch events, so the buttons' touch handling is what switches the grid.
        tap(activity.findViewById(R.id.sequences_grid_btn));
        idle(FRAME);
        assertEquals(PackController.GRID_SEQUENCE_TYPE, padsFragment().getArguments().getInt("grid_type"));
        tap(activity.findViewById(R.id.drums_grid_btn));
        idle(FRAME);
        assertEquals(PackController.GRID_DRUM_TYPE, padsFragment().getArguments().getInt("grid_type"));
        tap(pad(1, 0));
        // The snare pad on the drum grid plays on touch.
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance.players.getPlayerState(snare));
    }

    @Test
    public void playButtonLeavesEditModeSoThatALoopPlays() throws IOException {
        long project = newProject(context, "Edit");
        putSampleOnPad(resolver, project, LOOPS, 0, 0, newUserSample(context, "Keys"));
        int keys = RLPlayer.playerIndex(LOOPS, 0, 0);
        openProject(project, keys);
        tap(pad(5, 5));
        idle(Duration.ofMillis(400));
        assertTrue(padsFragment().isInEditMode());

        // The session play button leaves edit mode, after which a pad touch plays the loop.
        tap(activity.findViewById(R.id.session_play_btn));
        idle(FRAME);
        assertFalse(padsFragment().isInEditMode());
        tap(pad(0, 0));
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance.players.getPlayerState(keys));
    }

    @Test
    public void recordPanelShowsOnceTheMicrophoneIsGranted() {
        openProject(newProject(context, "Mic"), -1);
        // Tapping an empty pad opens the edit layout with its record button.
        tap(pad(2, 2));
        activity.findViewById(R.id.edit_pad_record_btn).performClick();
        idle(FRAME);
        View recordPanel = activity.findViewById(R.id.pad_record_layout);
        // The panel stays hidden while the permission request is unanswered.
        assertFalse(recordPanel.isShown());

        // The system's dialog is answered: the permission is granted and the activity told.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the application's shadow makes permission checks pass from now on.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The result is delivered by hand with the request code and permissions the activity asked
        // for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(FRAME);
        assertTrue(recordPanel.isShown());
    }

    @Test
    public void backGoesToTheHomeAndKeepsThePadsScreen() {
        openProject(newProject(context, "Back"), -1);
        // Back starts HomeActivity but leaves this activity running.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    /** Loads the project, then opens the pads screen on it; waits for the given pad's sample. */
    private void openProject(long projectId, int loadedPlayer) {
        // The project is loaded into PackController before the activity is built.
        loadProject(PackController.instance, projectId);
        // A negative player skips the wait; the engine reporting off for that player is taken as
        // its sample being loaded.
        if (loadedPlayer >= 0) {
            awaitTrue(() -> RLEngine.instance.players.getPlayerState(loadedPlayer) == RLPlayer.PLAYER_OFF);
        }
        activityController = Robolectric.buildActivity(RemixliveActivity.class).setup();
        activity = activityController.get();
        // 100 ms lets the work the new activity posted run before the test acts.
        idle(Duration.ofMillis(100));
    }

    /** A sample of the given pack (not the user's own). */
    private long newPackSample(long packId) throws IOException {
        long sampleId = newUserSample(context, "Premium loop");
        ContentValues values = new ContentValues();
        // Created as a user sample, then moved in the provider: isUser false and originalPackId
        // tie it to the pack the locked-pad test makes premium.
        values.put("isUser", false);
        values.put("originalPackId", packId);
        resolver.update(ContentUris.withAppendedId(Samples.CONTENT_URI, sampleId), values, null, null);
        return sampleId;
    }

    private RemixlivePadsFragment padsFragment() {
        // The cast fails if another fragment sits in pads_fragment_container.
        return (RemixlivePadsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pads_fragment_container);
    }

    private RemixliveAbstractPadView pad(int col, int row) {
        RemixlivePadsLayout padsLayout = activity.findViewById(R.id.pads_layout);
        // padIndexInGrid turns column and row into the index getPadAt takes; the layout is looked
        // up on every call so it matches the current screen.
        return padsLayout.getPadAt(RLPlayer.padIndexInGrid(col, row));
    }

    private RemixliveAbstractPadView transientPadView(int playerIdx) {
        View root = padsFragment().requireView();
        // Only direct children of the fragment's root are searched.
        for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) root).getChildAt(i);
            if (child instanceof RemixliveAbstractPadView
                    && Integer.valueOf(playerIdx).equals(((RemixliveAbstractPadView) child).getTransientPlayerIdx())) {
                return (RemixliveAbstractPadView) child;
            }
        }
        throw new AssertionError("no transient pad for player " + playerIdx);
    }

    private RLVumeter vumeter(int track) {
        // Meters are found by an Integer tag equal to the track number; findViewWithTag returns
        // null when none matches.
        return activity.findViewById(R.id.vumeter_layout).findViewWithTag(track);
    }

    /** Draws the screen once, as a display frame does (view animations move on when drawn). */
    private void drawScreen() {
        View screen = activity.getWindow().getDecorView();
        // The attach info's drawing time is set to now by reflection, since view animations read
        // their time from it when drawn.
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // Draws into a throwaway bitmap of the window's size; Bitmap.createBitmap throws on zero
        // width or height, so the decor view must be laid out.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs the work the drawing posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        // Down and up at the same point with idles between give a tap with no hold time.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Touches the view's center; down time equals event time, and meta state 0 means no
        // modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // idle runs only work due now without moving the clock, so long presses and delays need
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the display's frames (drawn, 20 ms apart) until the condition holds. */
    private void awaitOnScreen(BooleanSupplier condition) {
        // At most 500 frames of 20 ms, about 10 s of looper time, before the final assert fails.
        for (int frame = 0; frame < 500 && !condition.getAsBoolean(); frame++) {
            drawScreen();
            idle(FRAME);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(Duration duration) {
        // Moves the main looper's clock by the duration, running every task that falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}

