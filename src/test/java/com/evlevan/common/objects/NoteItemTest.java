package com.evlevan.common.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What the engine's note values say about a note: its end, ghost and deleted states. */
public class NoteItemTest {

    private static NoteItem note(int step, float velocity, int duration) {
        return new NoteItem(7L, 3, step, 40, velocity, 0f, duration, 0f, 60, false, false, 0, 0f, false, false, false);
    }

    @Test
    public void readsEndGhostAndDeletedFromTheEngineValues() {
        NoteItem played = note(500, 0.8f, 250);
        assertEquals(3, played.getPlayerIdx());
        assertEquals(750, played.getEventEnd());
        assertEquals(40, played.getStartOffsetInTicks());
        assertTrue(played.isComplete());
        assertFalse(played.isGhost());

        NoteItem held = note(500, 0.8f, -1);
        assertFalse(held.hasEnd());
        assertFalse(held.isComplete());

        assertTrue(note(500, 0.8f, 0).isGhost());
        assertTrue(note(500, -1f, 250).hasBeenDeleted());
    }
}
