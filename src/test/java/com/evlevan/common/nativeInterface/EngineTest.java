/*
 * Runs the native engine through RLEngine as the app does. Before each test it pauses the
 * choreographer and creates the shared RLEngine.instance, and after each test it deletes it, so
 * every test starts on a new engine. The test creates a sequence file in the cache folder and
 * loads it into a sequence-type player, in that order. It then adds two notes aimed at a drum
 * player and reads them back twice: once as a flat list and once grouped in a map keyed by target
 * player index.
 */
package com.evlevan.common.nativeInterface;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.objects.NoteItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The engine as the app drives it: sequence notes come back through RLEngine, grouped by player. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private Context context;

    @Before
    public void startEngine() {
        // The engine's frame callback reposts itself every frame: frames must wait for the clock,
        // or idling the main looper never ends.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        // Created only after the choreographer is paused, so the engine's first frame callback
        // already waits for the clock.
        RLEngine.createInstance(context);
    }

    @After
    public void stopEngine() {
        // Pairs with createInstance above; each test gets its own engine instead of the last
        // test's notes.
        RLEngine.deleteInstance();
    }

    @Test
    public void notesAddedToASequenceComeBack() {
        int sequencePlayer = RLPlayer.playerIndex(PackController.GRID_SEQUENCE_TYPE, 0, 0);
        // The drum player at grid position (3, 2) is the target each note points to, not the
        // player that owns the sequence.
        int drumPlayer = RLPlayer.playerIndex(PackController.GRID_DRUM_TYPE, 3, 2);
        File file = new File(context.getCacheDir(), "engine-test.seq");
        RLEngine.instance.createSequence(4, file.getPath());
        RLEngine.instance.loadEventSequence(sequencePlayer, file.getPath());

        // Notes are added earliest first (250, then 750), so the list read below is expected in
        // the same order.
        RLEngine.instance.addNoteItem(sequencePlayer, drumPlayer, 250);
        RLEngine.instance.addNoteItem(sequencePlayer, drumPlayer, 750);

        List<NoteItem> notes = RLEngine.instance.getNoteItemArray(sequencePlayer, false);
        assertEquals(2, notes.size());
        assertEquals(drumPlayer, notes.get(0).getPlayerIdx());
        assertEquals(250, notes.get(0).getEventStart());
        Map<Integer, List<NoteItem>> byPlayer = RLEngine.instance.getNoteItemArrayByPlayer(sequencePlayer, -1);
        // Both notes fall under the drum player's key because that is the target of each note.
        assertEquals(2, byPlayer.get(drumPlayer).size());
    }
}
