package com.evlevan.common.objects;

/**
 * One note of a sequence as the engine reports it (RLEngine parses the engine's ':'-separated
 * note string into the constructor arguments). Times are in sequence ticks.
 * <p>
 * How the engine's values read:
 * <ul>
 * <li>row is the player the note triggers (playerIdx), step its start tick (eventStart), looptime
 * the position inside the played sample's loop at which the note starts (startOffsetInTicks).</li>
 * <li>duration is the length in ticks: eventEnd is step + duration. A note still held while
 * recording has no end yet and comes with a negative duration (hasEnd() and isComplete() are
 * false).</li>
 * <li>A ghost note (captured, not yet validated by the user) comes with a duration of 0.</li>
 * <li>A note removed since the last update comes with a negative velocity (hasBeenDeleted()).</li>
 * </ul>
 * Two NoteItems are equal only when they are the same object; lists are merged by id.
 */
public final class NoteItem {

    private final long id;
    private final int playerIdx;
    private final int eventStart;
    private final int startOffsetInTicks;
    private final float velocity;
    private final float offset;
    private final int duration;
    private final float pitch;
    private final int midiNote;
    private final boolean selected;
    private final boolean upperRowMidiPitchMode;
    private final int drumSequencerIndex;
    private final float roll;
    private final boolean followerModeActivateRoll;
    private final boolean composeInKey;
    private final boolean snapEditToPitch;

    public NoteItem(long noteId, int row, int step, int looptime, float velocity, float offset,
                    int duration, float pitch, int midiNote, boolean selected,
                    boolean upperRowMidiPitchMode, int drumSequencerIndex, float roll,
                    boolean followerModeActivateRoll, boolean composeInKey, boolean snapEditToPitch) {
        this.id = noteId;
        this.playerIdx = row;
        this.eventStart = step;
        this.startOffsetInTicks = looptime;
        this.velocity = velocity;
        this.offset = offset;
        this.duration = duration;
        this.pitch = pitch;
        this.midiNote = midiNote;
        this.selected = selected;
        this.upperRowMidiPitchMode = upperRowMidiPitchMode;
        this.drumSequencerIndex = drumSequencerIndex;
        this.roll = roll;
        this.followerModeActivateRoll = followerModeActivateRoll;
        this.composeInKey = composeInKey;
        this.snapEditToPitch = snapEditToPitch;
    }

    public long getId() {
        return id;
    }

    public int getPlayerIdx() {
        return playerIdx;
    }

    public int getEventStart() {
        return eventStart;
    }

    /**
     * eventStart + duration; equal to eventStart while the note has no end.
     */
    public int getEventEnd() {
        return hasEnd() ? eventStart + duration : eventStart;
    }

    public float getVelocity() {
        return velocity;
    }

    public int getStartOffsetInTicks() {
        return startOffsetInTicks;
    }

    public boolean hasEnd() {
        return duration >= 0;
    }

    /**
     * Start and end are both known. The start always is, since the engine's notes without one
     * are dropped when parsed.
     */
    public boolean isComplete() {
        return hasEnd();
    }

    public boolean isGhost() {
        return duration == 0;
    }

    public boolean hasBeenDeleted() {
        return velocity < 0f;
    }
}
