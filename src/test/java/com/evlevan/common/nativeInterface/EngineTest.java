package com.evlevan.common.nativeInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evlevan.common.objects.NoteItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The engine (its native stand-in) as the app drives it: start, pad parameters, clock, sequence notes. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private final List<String> heard = new ArrayList<>();
    private Context context;

    // Called by the engine, by name.
    private void onClockState(int state) {
        heard.add("clock " + state);
    }

    private void onClockStep(int step) {
        heard.add("step " + step);
    }

    private void onGainChanged(float gain) {
        heard.add("gain " + gain);
    }

    @Before
    public void startEngine() {
        // The engine's frame callback reposts itself every frame: frames must wait for the clock,
        // or idling the main looper never ends.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        RLEngine.createInstance(context);
    }

    @After
    public void stopEngine() {
        RLEngine.deleteInstance();
    }

    @Test
    public void createInstanceStartsTheEngine() {
        assertNotNull(RLEngine.instance);
        int numCols = context.getResources().getInteger(com.evlevan.common.R.integer.numCols);
        assertEquals(numCols, RLEngine.instance.numTracks);
        assertEquals(RLEngine.instance.numPlayersByGrid * 3, RLEngine.instance.numTotalPlayers);
        assertTrue(RLEngine.instance.getCurrentSampleRate() > 0);
        assertNotNull(RLEngine.instance.recorder);
    }

    @Test
    public void padParameterSetThroughPlayerIsReadBack() {
        int player = RLPlayer.playerIndex(0, 2, 1);
        RLEngine.instance.players.registerListener(player, RLPlayer.ListenableParam._GAIN, "onGainChanged", this);

        RLEngine.instance.players.setParamFloat(player, RLPlayer.SettableFloatParameter.GAIN, 0.25f);

        assertEquals(Collections.singletonList("gain 0.25"), heard);
    }

    @Test
    public void clockPlayAndStopReachTheListener() {
        RLEngine.instance.registerListener(RLEngine.ListenableParam.MASTER_CLOCK_STATE, "onClockState", this);
        RLEngine.instance.registerTimeSyncedListener(RLEngine.ListenableParam.MASTER_CLOCK_STEP, "onClockStep", this);

        RLEngine.instance.setClockState(1);
        // one display frame half a second later: one beat at 120 bpm, 8 steps
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        RLEngine.instance.setClockState(0);

        assertEquals(Arrays.asList("clock 1", "step 8", "clock 0"), heard);
    }

    @Test
    public void notesAddedToASequenceComeBack() {
        int sequencePlayer = RLPlayer.playerIndex(2, 0, 0);
        int drumPlayer = RLPlayer.playerIndex(1, 3, 2);
        File file = new File(context.getCacheDir(), "engine-test.seq");
        RLEngine.instance.createSequence(4, file.getPath());
        RLEngine.instance.loadEventSequence(sequencePlayer, file.getPath());

        RLEngine.instance.addNoteItem(sequencePlayer, drumPlayer, 250);
        RLEngine.instance.addNoteItem(sequencePlayer, drumPlayer, 750);

        List<NoteItem> notes = RLEngine.instance.getNoteItemArray(sequencePlayer, false);
        assertEquals(2, notes.size());
        assertEquals(drumPlayer, notes.get(0).getPlayerIdx());
        assertEquals(250, notes.get(0).getEventStart());
        Map<Integer, List<NoteItem>> byPlayer = RLEngine.instance.getNoteItemArrayByPlayer(sequencePlayer, -1);
        assertEquals(2, byPlayer.get(drumPlayer).size());
    }
}
