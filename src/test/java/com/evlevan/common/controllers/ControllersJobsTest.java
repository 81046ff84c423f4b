/*
 * Runs the pad and track jobs end to end under Robolectric. Each test writes a project, samples
 * and pads into the content provider through the TestProjects helpers, loads the project into
 * PackController and waits on RLEngine player or track state. It then drives pads, tracks or
 * billing and checks both the in-memory pad and track info and the rows written back to the
 * provider. Setup pauses display frames, registers the provider and creates RLEngineService, which
 * sets the PackController and MidiController singletons. Teardown stops the controllers through
 * TestProjects.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.evlevan.common.billing.BillingResponseCode;
import com.evlevan.common.billing.PurchaseDetail;
import com.evlevan.common.database.RLContentProvider;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Pads;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Tracks;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.RLPlayer;
import com.evlevan.common.nativeInterface.RLTrack;
import com.evlevan.common.objects.PadWrapperInfo;
import com.evlevan.common.service.RLEngineService;
import com.evlevan.remixlive.RemixLiveApplication;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The pad and track jobs, through the controllers as RLEngineService creates them (PackController,
 * its grids and tracks, MidiController), on the engine stand-in and the content provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemixLiveApplication.class)
public class ControllersJobsTest {

    /**
     * The application context, used by the TestProjects helpers to create projects and samples and
     * to read default preferences.
     */
    private Context context;
    /**
     * Reaches the provider registered in setup. Tests write pad rows through it and poll the rows
     * the controllers save.
     */
    private ContentResolver resolver;
    /**
     * Taken from PackController.instance once the service exists. Every test loads projects and
     * looks up pads and tracks through it.
     */
    private PackController packController;

    @Before
    public void startService() {
        // The engine refreshes its listeners on every display frame: frames only run when the test
        // moves the clock on, or idling the main looper would never end.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        // The provider is registered under its authority before the service is created, so the
        // controllers' queries and this test's resolver both reach it.
        Robolectric.setupContentProvider(RLContentProvider.class, RLContentProvider.AUTHORITY);
        resolver = context.getContentResolver();
        // The controllers are built when the service is created. The asserts just below depend on
        // create having set both static instances.
        Robolectric.buildService(RLEngineService.class).create();
        packController = PackController.instance;
        assertNotNull(packController);
        assertNotNull(MidiController.instance);
    }

    @After
    public void stopControllers() throws InterruptedException {
        // Each test creates a new service in setup, so the controllers it made are stopped after
        // every test.
        TestProjects.stopControllers();
    }

    @Test
    public void projectFromTheProviderIsLoadedIntoTheGrid() throws IOException {
        long projectId = newProject(context, "Grid load");
        long sampleId = newUserSample(context, "Kick loop");
        // The pad at grid position (1, 0) of the loop grid gets the sample. The same two numbers
        // give its player index below.
        putSampleOnPad(resolver, projectId, PackController.GRID_LOOP_TYPE, 1, 0, sampleId);

        loadProject(packController, projectId);

        assertEquals(projectId, packController.packInfo.packId);
        int player = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 1, 0);
        // Loading is asynchronous. A player at PLAYER_OFF holds a loaded sample that is not
        // playing, while a pad with nothing stays PLAYER_FREE, as checked below.
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(player) == RLPlayer.PLAYER_OFF);
        // The pad controller is found by the same player index the engine uses, so grid position
        // and engine player stay tied together.
        PadController padController = packController.getPadControllerForPlayerIndex(player);
        PadWrapperInfo padInfo = padController.getPadWrapperInfo();
        assertEquals(sampleId, padInfo.sampleId);
        assertEquals("Kick loop", padInfo.name);
        assertFalse(padController.isPadEmpty());
        // The other pads of the project are empty, and their players hold nothing.
        int emptyPlayer = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 2, 0);
        assertTrue(packController.getPadControllerForPlayerIndex(emptyPlayer).isPadEmpty());
        assertEquals(RLPlayer.PLAYER_FREE, RLEngine.instance.players.getPlayerState(emptyPlayer));
        // The project is the one restored next time.
        assertEquals(projectId, PreferenceManager.getDefaultSharedPreferences(context).getLong(PackController.PACK_ID_KEY, -1));
    }

    @Test
    public void padIsTriggeredHeldAndStopped() throws IOException {
        long projectId = newProject(context, "Trigger");
        putSampleOnPad(resolver, projectId, PackController.GRID_LOOP_TYPE, 0, 1, newUserSample(context, "Bass"));
        putSampleOnPad(resolver, projectId, PackController.GRID_LOOP_TYPE, 1, 1, newUserSample(context, "Keys"));
        loadProject(packController, projectId);
        int bass = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 0, 1);
        int keys = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 1, 1);
        // Waits on keys, the pad the swipe must start later, so it is loaded before the line is
        // played.
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(keys) == RLPlayer.PLAYER_OFF);
        PadController bassPad = packController.getPadControllerForPlayerIndex(bass);

        // Touch down selects and presses the pad, as the pads screen does; the loop keeps playing
        // while held and after release.
        packController.changePadIndexSelected(PackController.GRID_LOOP_TYPE, RLPlayer.padIndexInGrid(0, 1));
        RLEngine.instance.players.setPressedState(bass, true);
        // Pressing starts the loop at once. The state is read straight after, with no idle in
        // between.
        assertTrue(bassPad.padPlayingOrWaiting());
        RLEngine.instance.players.setPressedState(bass, false);
        assertTrue(bassPad.padPlayingOrWaiting());
        // Selecting through changePadIndexSelected is what makes the bass player the current one.
        assertEquals(bass, packController.getCurrentPlayerIndex());

        // A swipe plays the whole line the playing pad is on.
        packController.playWholePadLine(RLPlayer.padIndexInGrid(0, 1), PackController.GRID_LOOP_TYPE);
        // Keys shares its second coordinate, 1, with the bass pad, which places it on the line
        // that the swipe plays.
        assertTrue(packController.getPadControllerForPlayerIndex(keys).padPlayingOrWaiting());

        // A second press stops it.
        RLEngine.instance.players.setPressedState(bass, true);
        assertFalse(bassPad.padPlayingOrWaiting());
        // Stopping returns the player to PLAYER_OFF rather than PLAYER_FREE, since the sample
        // stays loaded.
        assertEquals(RLPlayer.PLAYER_OFF, RLEngine.instance.players.getPlayerState(bass));
    }

    @Test
    public void emptyCutNearTheSampleEndStaysInsideTheSample() throws IOException {
        long projectId = newProject(context, "Cut");
        long sampleId = newUserSample(context, "Pluck");
        putSampleOnPad(resolver, projectId, PackController.GRID_LOOP_TYPE, 3, 0, sampleId);
        // Start and end are set to the same fraction, a zero-length cut. The update targets the
        // pad row holding this sample, and exactly one row must change.
        ContentValues cut = new ContentValues();
        cut.put("cut_start", 0.95f);
        cut.put("cut_end", 0.95f);
        assertEquals(1, resolver.update(Pads.CONTENT_URI, cut, "sampleTrackId = ?", new String[]{String.valueOf(sampleId)}));

        loadProject(packController, projectId);
        int player = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 3, 0);
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(player) == RLPlayer.PLAYER_OFF);
        // The main looper is idled so the work posted after loading has run before the pad info is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The empty cut is widened backwards, as the end cannot go past the sample's end.
        PadWrapperInfo padInfo = packController.getPadControllerForPlayerIndex(player).getPadWrapperInfo();
        assertEquals(0.95f, padInfo.cutEnd, 0.001f);
        // Worked numbers: the end stays at 0.95 and the start moves back by 0.1 to 0.85, giving a
        // cut 0.1 long.
        assertEquals(0.85f, padInfo.cutStart, 0.001f);
    }

    @Test
    public void padParametersAreSetAndReadBack() throws IOException {
        long projectId = newProject(context, "Params");
        putSampleOnPad(resolver, projectId, PackController.GRID_LOOP_TYPE, 2, 2, newUserSample(context, "Chords"));
        loadProject(packController, projectId);
        int player = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 2, 2);
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(player) == RLPlayer.PLAYER_OFF);
        PadController padController = packController.getPadControllerForPlayerIndex(player);
        // The looper is idled so the work posted by loading is done before the setters run and
        // cannot overwrite their values.
        shadowOf(Looper.getMainLooper()).idle();

        // Each setter updates the pad info at once, as the asserts below read it without idling.
        padController.setGainValue(0.5f);
        padController.setTranspose(3);
        padController.setADSRValue(RLPlayer.SettableFloatParameter.ATTACK, 0.25f);
        padController.setPlayMode(1);

        PadWrapperInfo padInfo = padController.getPadWrapperInfo();
        assertEquals(0.5f, padInfo.gain, 0f);
        assertEquals(3, padInfo.pitch);
        assertEquals(0.25f, padInfo.attack, 0f);
        assertEquals(1, padInfo.playModeId);

        long padId = padInfo.padId;
        // The provider row is written later, so it is polled until all four columns match. Exact
        // float equality holds because 0.5 and 0.25 are exactly representable.
        awaitTrue(() -> {
            try (Cursor pad = resolver.query(ContentUris.withAppendedId(Pads.CONTENT_URI, padId),
                    new String[]{"gain", "pitch", "override_attack", "playModeId"}, null, null, null)) {
                return pad != null && pad.moveToFirst() && pad.getFloat(0) == 0.5f && pad.getInt(1) == 3
                        && pad.getFloat(2) == 0.25f && pad.getInt(3) == 1;
            }
        });

        // The track FX: a paid FX is refused and the engine moves on, until the FX bundle is
        // bought.
        TrackController track = packController.getTrackControllerAt(2);
        // The precondition is that no purchase is held before the paid FX is selected.
        assertFalse(RemixliveBillingController.getInstance().isFxAuthorized(RLEngine.Fx_Type.REVERB));
        RLEngine.instance.tracks.selectFx(2, RLEngine.Fx_Type.REVERB);
        // The test only asserts that the track did not take REVERB. Which FX it ends on is left
        // open.
        assertTrue(track.getTrackInfo().fxType != RLEngine.Fx_Type.REVERB);

        // A bundle purchase is fed straight to the billing controller, the same way the billing
        // test does it.
        RemixliveBillingController.getInstance().onPurchasesUpdated(BillingResponseCode.Companion.getOK(),
                Collections.singletonList(new PurchaseDetail(BillingConstants.SKU_ESSENTIAL_FX, 1L,
                        Purchase.PurchaseState.PURCHASED, "token", true, "{}", "sig")));
        RLEngine.instance.tracks.selectFx(2, RLEngine.Fx_Type.REVERB);
        // The same selection now sticks on the track.
        assertEquals(RLEngine.Fx_Type.REVERB, track.getTrackInfo().fxType);
        long trackId = track.getTrackInfo().id;
        awaitTrue(() -> {
            try (Cursor row = resolver.query(ContentUris.withAppendedId(Tracks.CONTENT_URI, trackId),
                    new String[]{"effectId"}, null, null, null)) {
                // The track row stores the FX as its enum ordinal, so REVERB is compared by
                // ordinal.
                return row != null && row.moveToFirst() && row.getInt(0) == RLEngine.Fx_Type.REVERB.ordinal();
            }
        });
    }

    @Test
    public void tracksAreMutedSoloedAndLeveled() throws IOException {
        long projectId = newProject(context, "Mixer");
        loadProject(packController, projectId);
        // Waits for track 3, the last one used below, to get its info, since track info is filled
        // after the project loads.
        awaitTrue(() -> packController.getTrackControllerAt(3).getTrackInfo() != null);
        TrackController track1 = packController.getTrackControllerAt(1);
        TrackController track2 = packController.getTrackControllerAt(2);

        List<String> heard = new ArrayList<>();
        // A plain object with a private onMute method. The engine receives the method by name as a
        // string, and the Java compiler sees no caller, hence the suppressed warning.
        Object engineMuteListener = new Object() {
            @SuppressWarnings("unused")
            private void onMute(int muted) {
                heard.add("mute " + muted);
            }
        };
        // Listens to track 1's mute as the engine applies it, which is separate from the track's
        // own isMuted flag.
        RLEngine.instance.tracks.registerListener(1, RLTrack.ListenableParam.MUTE_ENABLED, "onMute", engineMuteListener);

        // toggleMute sets the track's own flag at once. Its mute data reaches the new value only
        // after the main looper runs.
        packController.toggleMute(2);
        assertTrue(track2.getTrackInfo().isMuted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, track2.getMuteData().getValue());

        // Solo on track 0 silences the other tracks, without changing their own mute.
        packController.toggleSolo(0);
        // The engine listener hears the solo-driven mute synchronously, before any idle.
        assertEquals(Collections.singletonList("mute 1"), heard);
        assertFalse(track1.getTrackInfo().isMuted);
        shadowOf(Looper.getMainLooper()).idle();
        // The mute data follows what is heard, solo included, unlike isMuted.
        assertEquals(Boolean.TRUE, track1.getMuteData().getValue());

        // A second solo toggle on the same track ends the solo. Track 1's engine mute goes back to
        // 0, while track 2 keeps its own mute.
        packController.toggleSolo(0);
        assertEquals(List.of("mute 1", "mute 0"), heard);
        assertTrue(track2.getTrackInfo().isMuted);
        assertFalse(track1.getTrackInfo().isMuted);

        // Levels are set on the engine by the mixer and saved by the track a second later.
        RLEngine.instance.tracks.setParam(3, RLTrack.SettableParam.VOLUME_VALUE, 0.7f);
        TrackController track3 = packController.getTrackControllerAt(3);
        // Setting the engine parameter alone does not save it. saveParam does, and idling one
        // second of looper time lets its delayed write run.
        track3.saveParam(0.7f, RLTrack.SettableParam.VOLUME_VALUE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        long track2Id = track2.getTrackInfo().id;
        long track3Id = track3.getTrackInfo().id;
        // Both rows are polled together: track 2 keeps isMute 1, and track 3's level is 0.7. The
        // comparison is exact because the same float value goes in and comes back.
        awaitTrue(() -> {
            try (Cursor muted = resolver.query(ContentUris.withAppendedId(Tracks.CONTENT_URI, track2Id), new String[]{"isMute"}, null, null, null);
                 Cursor leveled = resolver.query(ContentUris.withAppendedId(Tracks.CONTENT_URI, track3Id), new String[]{"level"}, null, null, null)) {
                return muted != null && muted.moveToFirst() && muted.getInt(0) == 1
                        && leveled != null && leveled.moveToFirst() && leveled.getFloat(0) == 0.7f;
            }
        });
    }

    @Test
    public void playingPadCarriesOnAsTransientPadWhenTheLiveSetMovesOn() throws IOException {
        long firstProject = newProject(context, "Set one");
        long sampleId = newUserSample(context, "Groove");
        putSampleOnPad(resolver, firstProject, PackController.GRID_LOOP_TYPE, 4, 0, sampleId);
        long secondProject = newProject(context, "Set two");
        loadProject(packController, firstProject);
        int player = RLPlayer.playerIndex(PackController.GRID_LOOP_TYPE, 4, 0);
        awaitTrue(() -> RLEngine.instance.players.getPlayerState(player) == RLPlayer.PLAYER_OFF);

        List<String> events = new ArrayList<>();
        AtomicReference<TransientPadController> transferred = new AtomicReference<>();
        // The loop grid has transient pads, and the listener below is registered for that same
        // grid type.
        assertTrue(packController.hasTransientPads(PackController.GRID_LOOP_TYPE));
        // Records the transfer events in order. The did event also hands over the new transient
        // pad controller.
        packController.registerTransientPadListener(new TransientPadListener() {
            @Override
            public void onTransientPadWillTransfer(TransientPadController transientPadController) {
                events.add("will " + transientPadController.getTransferredPlayerIdx());
            }

            @Override
            public void onTransientPadDidTransfer(TransientPadController transientPadController) {
                events.add("did " + transientPadController.getTransferredPlayerIdx());
                transferred.set(transientPadController);
            }

            @Override
            public void onTransientPadDidUnload(TransientPadController transientPadController) {
                events.add("unload");
            }
        }, PackController.GRID_LOOP_TYPE);

        // commit writes the live set preference synchronously, so it is set before the next load
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("live_set_enabled", true).commit();
        // The press starts the pad, so a pad is playing when the second project loads.
        RLEngine.instance.players.setPressedState(player, true);

        loadProject(packController, secondProject);

        // The transfer completes after loading returns, so the test waits for the did callback to
        // hand over the controller.
        awaitTrue(() -> transferred.get() != null);
        TransientPadController transientPad = transferred.get();
        // The will event comes before the did event, and both carry the grid player index the pad
        // had.
        assertEquals(List.of("will " + player, "did " + player), events);
        assertEquals(packController.getTransientPadController(4, PackController.GRID_LOOP_TYPE), transientPad);
        // Transient players count down from transientPlayerIdxStart. The pad at first coordinate 4
        // gets the start minus 4.
        assertEquals(RLEngine.transientPlayerIdxStart(PackController.GRID_LOOP_TYPE) - 4, transientPad.getPlayerIdx());
        assertEquals(sampleId, transientPad.getTransientPadInfo().sampleId);
        // The transient pad keeps the original sample and keeps playing under its new player
        // index.
        assertEquals(RLPlayer.PLAYER_ON, RLEngine.instance.players.getPlayerState(transientPad.getPlayerIdx()));
        // The grid pad now holds the new project's (empty) pad.
        awaitTrue(() -> packController.getPadControllerForPlayerIndex(player).isPadEmpty());

        // Pressing the transient pad stops it, and it goes away.
        RLEngine.instance.players.setPressedState(transientPad.getPlayerIdx(), true);
        // The unload callback and the cleared info only appear after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("will " + player, "did " + player, "unload"), events);
        assertNull(transientPad.getTransientPadInfo());
    }
}
