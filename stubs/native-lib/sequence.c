/*
 * Stand-in for the app's native audio engine ("native-lib"), no audio: see stub.h.
 *
 * Note sequences: one per player, with their notes, length, undo/redo and file, and the hand-back
 * of notes to RLEngine.noteItemReceived / noteItemsByPlayerReceived as ':'-separated strings.
 *
 * Note fields (as NoteItem reads them): id, row (the player the note triggers), step (start in
 * ticks, TICKS_PER_BEAT per beat), looptime (start offset in ticks), velocity (0..1), offset,
 * duration (ticks, > 0), pitch, midiNote, selected, upperRowMidiPitchMode, drumSequencerIndex,
 * roll, followerModeActivateRoll, composeInKey, snapEditToPitch. Every edit gets an update index,
 * sent with _NOTEITEM_SUBSET_UPDATED; the notes changed from that index on are handed back by
 * parseUpdatedNoteItems, the removed ones with a velocity of -1. Drum pads played while a sequence
 * records become its notes; played otherwise, they are ghost notes (the rolling capture, handed back
 * with a duration of 0) of the sequence that the drum live bar shows, until saved or discarded.
 *
 * Sequence files are this stand-in's own text format: a first line "RLSEQ-STANDIN 1", a line
 * "beats <length in beats>", then one note per line in the field order above.
 */
#include "stub.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ENGINE(name) Java_com_evlevan_common_nativeInterface_RLEngine_##name
#define UNDO_DEPTH 32
#define MAX_REMOVED 4096
#define FILE_MAGIC "RLSEQ-STANDIN 1"

typedef struct {
    int64_t id;
    int row, step, looptime;
    float velocity, offset;
    int duration;
    float pitch;
    int midiNote, selected, upperRow;
    float drumIndex, roll;
    int follower, composeInKey, snapEditToPitch;
    int update;
} Note;

typedef struct {
    Note *v;
    int n, cap;
} Notes;

typedef struct {
    Notes notes;
    double beats;
} Snapshot;

typedef struct {
    int used;
    Notes notes, removed;
    Notes ghosts;           /* the rolling capture: pads played out of recording, not yet saved */
    double beats;
    char *file;
    Snapshot undo[UNDO_DEPTH], redo[UNDO_DEPTH];
    int numUndo, numRedo;
    int update;
} Sequence;

static Sequence *seqs = NULL;
static int numSeqs = 0;
static int64_t nextNoteId = 1;
static int songRecording = 0;

/* ---- note lists ---- */

static void notes_push(Notes *l, const Note *x)
{
    if (l->n == l->cap) {
        l->cap = l->cap ? l->cap * 2 : 16;
        l->v = realloc(l->v, sizeof(Note) * l->cap);
    }
    l->v[l->n++] = *x;
}

static void notes_free(Notes *l)
{
    free(l->v);
    l->v = NULL;
    l->n = l->cap = 0;
}

static void notes_copy(Notes *to, const Notes *from)
{
    to->v = NULL;
    to->n = to->cap = 0;
    for (int i = 0; i < from->n; i++)
        notes_push(to, &from->v[i]);
}

static int notes_find(const Notes *l, int64_t id)
{
    for (int i = 0; i < l->n; i++)
        if (l->v[i].id == id)
            return i;
    return -1;
}

static Note new_note(int row, int step, int duration, int startOffset)
{
    Note x;
    memset(&x, 0, sizeof(Note));
    x.id = nextNoteId++;
    x.row = row;
    x.step = step < 0 ? 0 : step;
    x.duration = duration > 0 ? duration : 1;
    x.looptime = startOffset;
    x.velocity = 1.0f;
    return x;
}

/* ---- sequences ---- */

/* The ghost notes stay: a sequence (re)loaded on the player is what they are saved into. */
static void sequence_clear(Sequence *s)
{
    Notes ghosts = s->ghosts;
    notes_free(&s->notes);
    notes_free(&s->removed);
    for (int i = 0; i < s->numUndo; i++)
        notes_free(&s->undo[i].notes);
    for (int i = 0; i < s->numRedo; i++)
        notes_free(&s->redo[i].notes);
    free(s->file);
    memset(s, 0, sizeof(Sequence));
    s->ghosts = ghosts;
}

void rl_sequences_reset(void)
{
    for (int i = 0; i < numSeqs; i++) {
        sequence_clear(&seqs[i]);
        notes_free(&seqs[i].ghosts);
    }
    free(seqs);
    numSeqs = rl_num_players();
    seqs = calloc(numSeqs, sizeof(Sequence));
    songRecording = 0;
}

static Sequence *sequence_at(int idx)
{
    return seqs != NULL && idx >= 0 && idx < numSeqs ? &seqs[idx] : NULL;
}

/* The sequence of a player, created empty (4 beats) when a note goes to a player without one. */
static Sequence *sequence_for_edit(int idx)
{
    Sequence *s = sequence_at(idx);
    if (s != NULL && !s->used) {
        s->used = 1;
        s->beats = 4.0;
        rl_player_set_sequence_loaded(idx, 1, s->beats);
    }
    return s;
}

/* A sequence recorded on a player that has none starts empty, as long as the record length. */
void rl_sequence_ensure(int idx, double beats)
{
    Sequence *s = sequence_at(idx);
    if (s != NULL && !s->used) {
        s->used = 1;
        s->beats = beats > 0 ? beats : 4.0;
    }
}

int rl_sequence_loaded(int idx)
{
    Sequence *s = sequence_at(idx);
    return s != NULL && s->used;
}

double rl_sequence_length(int idx)
{
    Sequence *s = sequence_at(idx);
    return s != NULL && s->used ? s->beats : 0.0;
}

/* ---- files ---- */

static void write_note(FILE *f, const Note *x)
{
    fprintf(f, "%lld:%d:%d:%d:%f:%f:%d:%f:%d:%d:%d:%f:%f:%d:%d:%d\n", (long long) x->id, x->row, x->step, x->looptime,
            x->velocity, x->offset, x->duration, x->pitch, x->midiNote, x->selected, x->upperRow, x->drumIndex,
            x->roll, x->follower, x->composeInKey, x->snapEditToPitch);
}

static int write_file(const char *path, const Notes *notes, double beats)
{
    if (path == NULL || path[0] == '\0')
        return 0;
    FILE *f = fopen(path, "w");
    if (f == NULL)
        return 0;
    fprintf(f, "%s\nbeats %f\n", FILE_MAGIC, beats);
    for (int i = 0; notes != NULL && i < notes->n; i++)
        write_note(f, &notes->v[i]);
    return fclose(f) == 0;
}

/* Reads a sequence file; the notes get new ids. Returns 0 when the file is not a sequence file of
   this stand-in. */
static int read_file(const char *path, Notes *notes, double *beats)
{
    char line[512];
    notes->v = NULL;
    notes->n = notes->cap = 0;
    FILE *f = path ? fopen(path, "r") : NULL;
    if (f == NULL)
        return 0;
    if (fgets(line, sizeof(line), f) == NULL || strncmp(line, FILE_MAGIC, strlen(FILE_MAGIC)) != 0
        || fgets(line, sizeof(line), f) == NULL || sscanf(line, "beats %lf", beats) != 1) {
        fclose(f);
        return 0;
    }
    while (fgets(line, sizeof(line), f) != NULL) {
        Note x;
        long long id;
        memset(&x, 0, sizeof(Note));
        if (sscanf(line, "%lld:%d:%d:%d:%f:%f:%d:%f:%d:%d:%d:%f:%f:%d:%d:%d", &id, &x.row, &x.step, &x.looptime,
                   &x.velocity, &x.offset, &x.duration, &x.pitch, &x.midiNote, &x.selected, &x.upperRow,
                   &x.drumIndex, &x.roll, &x.follower, &x.composeInKey, &x.snapEditToPitch) == 16) {
            x.id = nextNoteId++;
            notes_push(notes, &x);
        }
    }
    fclose(f);
    return 1;
}

static char *jstring_copy(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* ---- edits ---- */

static void snapshot_free(Snapshot *snap) { notes_free(&snap->notes); }

/* Starts an undoable edit: keeps the notes as they are and gives the edit its update index. */
static void edit_begin(Sequence *s)
{
    if (s->numUndo == UNDO_DEPTH) {
        snapshot_free(&s->undo[0]);
        memmove(&s->undo[0], &s->undo[1], sizeof(Snapshot) * (UNDO_DEPTH - 1));
        s->numUndo--;
    }
    notes_copy(&s->undo[s->numUndo].notes, &s->notes);
    s->undo[s->numUndo].beats = s->beats;
    s->numUndo++;
    for (int i = 0; i < s->numRedo; i++)
        snapshot_free(&s->redo[i]);
    s->numRedo = 0;
    s->update++;
}

static void remove_note_at(Sequence *s, int i)
{
    Note x = s->notes.v[i];
    x.update = s->update;
    if (s->removed.n >= MAX_REMOVED) {
        memmove(&s->removed.v[0], &s->removed.v[1], sizeof(Note) * (s->removed.n - 1));
        s->removed.n--;
    }
    notes_push(&s->removed, &x);
    s->notes.v[i] = s->notes.v[--s->notes.n];
}

static void length_changed(int idx, Sequence *s)
{
    rl_player_set_sequence_loaded(idx, 1, s->beats);
    rl_player_beats_changed(idx, s->beats);
    rl_notify(TARGET_PLAYER, idx, P__SMP_UPDATED, 1);
}

/* Ends an edit: the sequence is written to its file and the listeners are told. */
static void edit_end(int idx, Sequence *s)
{
    if (s->file != NULL)
        write_file(s->file, &s->notes, s->beats);
    rl_notify(TARGET_PLAYER, idx, P__NOTEITEM_SUBSET_UPDATED, s->update);
    rl_notify(TARGET_PLAYER, idx, P__SEQUENCE_UNDO_POSSIBLE, s->numUndo > 0);
    rl_notify(TARGET_PLAYER, idx, P__SEQUENCE_REDO_POSSIBLE, s->numRedo > 0);
}

/* Puts a kept state back (undo or redo); the notes that differ are marked with a new index. */
static void restore(int idx, Sequence *s, Snapshot *from, Snapshot *to, int *numTo)
{
    double oldBeats = s->beats;
    to[*numTo].notes = s->notes;
    to[*numTo].beats = s->beats;
    (*numTo)++;
    s->update++;
    Notes current;
    notes_copy(&current, &s->notes);
    s->notes = from->notes;
    s->beats = from->beats;
    for (int i = 0; i < current.n; i++) {
        if (notes_find(&s->notes, current.v[i].id) < 0) {
            Note x = current.v[i];
            x.update = s->update;
            notes_push(&s->removed, &x);
        }
    }
    notes_free(&current);
    for (int i = 0; i < s->notes.n; i++)
        s->notes.v[i].update = s->update;
    if (s->beats != oldBeats)
        length_changed(idx, s);
    edit_end(idx, s);
}

static void undo(int idx)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL || !s->used || s->numUndo == 0)
        return;
    s->numUndo--;
    Snapshot from = s->undo[s->numUndo];
    restore(idx, s, &from, s->redo, &s->numRedo);
}

static void redo(int idx)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL || !s->used || s->numRedo == 0)
        return;
    s->numRedo--;
    Snapshot from = s->redo[s->numRedo];
    restore(idx, s, &from, s->undo, &s->numUndo);
}

static void add_note(int idx, int row, int step, int duration, int offset)
{
    Sequence *s = sequence_for_edit(idx);
    if (s == NULL)
        return;
    edit_begin(s);
    Note x = new_note(row, step, duration, offset);
    x.update = s->update;
    notes_push(&s->notes, &x);
    edit_end(idx, s);
}

/* Applies fn to the note with this id in one undoable edit. */
typedef void (*NoteEdit)(Note *x, double value);

static void edit_note(int idx, int64_t id, NoteEdit fn, double value)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL || !s->used)
        return;
    int i = notes_find(&s->notes, id);
    if (i < 0)
        return;
    edit_begin(s);
    fn(&s->notes.v[i], value);
    s->notes.v[i].update = s->update;
    edit_end(idx, s);
}

static void edit_notes(int idx, const jlong *ids, int count, NoteEdit fn, double value)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL || !s->used || count <= 0)
        return;
    edit_begin(s);
    for (int k = 0; k < count; k++) {
        int i = notes_find(&s->notes, ids[k]);
        if (i >= 0) {
            fn(&s->notes.v[i], value);
            s->notes.v[i].update = s->update;
        }
    }
    edit_end(idx, s);
}

static void move_to_tick(Note *x, double tick) { x->step = tick < 0 ? 0 : (int) lround(tick); }
static void move_by_beats(Note *x, double beats) { move_to_tick(x, x->step + beats * TICKS_PER_BEAT); }
static void move_start_to_tick(Note *x, double tick)
{
    int end = x->step + x->duration;
    move_to_tick(x, tick);
    if (x->step >= end)
        x->step = end - 1;
    x->duration = end - x->step;
}
static void move_start_by_beats(Note *x, double beats) { move_start_to_tick(x, x->step + beats * TICKS_PER_BEAT); }
static void resize_to_beats(Note *x, double beats)
{
    long d = lround(beats * TICKS_PER_BEAT);
    x->duration = d > 0 ? (int) d : 1;
}
static void resize_by_beats(Note *x, double beats) { resize_to_beats(x, x->duration / TICKS_PER_BEAT + beats); }
static void set_offset_beats(Note *x, double beats) { x->looptime = (int) lround(beats * TICKS_PER_BEAT); }
static void set_velocity(Note *x, double v) { x->velocity = (float) v; }
static void set_pitch(Note *x, double v) { x->pitch = (float) v; }
static void set_roll(Note *x, double v) { x->roll = (float) v; }

static void quantize_notes(int idx, double quantizeBeats)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL || !s->used || s->notes.n == 0 || quantizeBeats <= 0)
        return;
    double q = quantizeBeats * TICKS_PER_BEAT;
    edit_begin(s);
    for (int i = 0; i < s->notes.n; i++) {
        s->notes.v[i].step = (int) (lround(s->notes.v[i].step / q) * q);
        s->notes.v[i].update = s->update;
    }
    edit_end(idx, s);
}

void rl_sequence_played_note(int idx, int row, double beat, int ghost)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL)
        return;
    double length = s->used ? s->beats : 4.0;
    int step = (int) lround(fmod(beat > 0 ? beat : 0, length) * TICKS_PER_BEAT);
    if (!ghost) {
        add_note(idx, row, step, (int) (TICKS_PER_BEAT / 4), 0);
        return;
    }
    Note x = new_note(row, step, (int) (TICKS_PER_BEAT / 4), 0);
    x.update = ++s->update;
    notes_push(&s->ghosts, &x);
    rl_notify(TARGET_PLAYER, idx, P__NOTEITEM_SUBSET_UPDATED, s->update);
    rl_notify(TARGET_PLAYER, idx, P__HAS_GHOST_NOTES, 1);
}

/* Actions sent as player int parameters. Saving the rolling sequence makes its ghost notes notes of
   the sequence (one undoable edit, written to its file); discarding it drops them. */
void rl_sequence_player_param(JNIEnv *env, int idx, int param, int value)
{
    Sequence *s = sequence_at(idx);
    switch (param) {
    case PI_UNDO_SEQUENCE:
        undo(idx);
        break;
    case PI_REDO_SEQUENCE:
        redo(idx);
        break;
    case PI_APPLY_SEQUENCE_QUANTIZE:
        quantize_notes(idx, rl_drum_quantize() > 0 ? rl_drum_quantize() : rl_record_quantize() > 0 ? rl_record_quantize() : 0.25);
        break;
    case PI_SAVE_ROLLING_SEQUENCE:
        if (s != NULL && s->ghosts.n > 0) {
            sequence_for_edit(idx);
            edit_begin(s);
            for (int i = 0; i < s->ghosts.n; i++) {
                s->ghosts.v[i].update = s->update;
                notes_push(&s->notes, &s->ghosts.v[i]);
            }
            notes_free(&s->ghosts);
            edit_end(idx, s);
        }
        rl_notify(TARGET_PLAYER, idx, P__HAS_GHOST_NOTES, 0);
        break;
    case PI_DISCARD_ROLLING_SEQUENCE:
        if (s != NULL && s->ghosts.n > 0) {
            s->update++;
            while (s->ghosts.n > 0) {
                Note x = s->ghosts.v[--s->ghosts.n];
                x.update = s->update;
                notes_push(&s->removed, &x);
            }
            rl_notify(TARGET_PLAYER, idx, P__NOTEITEM_SUBSET_UPDATED, s->update);
        }
        rl_notify(TARGET_PLAYER, idx, P__HAS_GHOST_NOTES, 0);
        break;
    }
}

/* Clear, crop, delete or duplicate the notes between two beats, in one undoable edit. */
void rl_sequence_range(int idx, int op, float startBeat, float endBeat)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL || !s->used || endBeat <= startBeat)
        return;
    int start = (int) lround(startBeat * TICKS_PER_BEAT), end = (int) lround(endBeat * TICKS_PER_BEAT);
    int span = end - start;
    double oldBeats = s->beats;
    edit_begin(s);
    if (op == RANGE_DUPLICATE) {
        int n = s->notes.n;
        for (int i = 0; i < n; i++) {
            Note *x = &s->notes.v[i];
            if (x->step >= end) {
                x->step += span;
                x->update = s->update;
            }
        }
        for (int i = 0; i < n; i++) {
            if (s->notes.v[i].step >= start && s->notes.v[i].step < end) {
                Note copy = s->notes.v[i];
                copy.id = nextNoteId++;
                copy.step += span;
                copy.update = s->update;
                notes_push(&s->notes, &copy);
            }
        }
        s->beats += endBeat - startBeat;
        if (s->beats > MAX_SEQUENCE_BEATS)
            s->beats = MAX_SEQUENCE_BEATS;
    } else {
        for (int i = s->notes.n - 1; i >= 0; i--) {
            int inside = s->notes.v[i].step >= start && s->notes.v[i].step < end;
            if (op == RANGE_CROP ? !inside : inside)
                remove_note_at(s, i);
        }
        for (int i = 0; i < s->notes.n; i++) {
            Note *x = &s->notes.v[i];
            if (op == RANGE_CROP) {
                x->step -= start;
                x->update = s->update;
            } else if (op == RANGE_DELETE && x->step >= end) {
                x->step -= span;
                x->update = s->update;
            }
        }
        if (op == RANGE_CROP)
            s->beats = endBeat - startBeat;
        else if (op == RANGE_DELETE && s->beats - (endBeat - startBeat) > 0)
            s->beats -= endBeat - startBeat;
    }
    if (s->beats != oldBeats)
        length_changed(idx, s);
    edit_end(idx, s);
}

/* ---- RLEngine: sequence files and length ---- */

JNIEXPORT void JNICALL ENGINE(createSequence)(JNIEnv *env, jobject thiz, jdouble lengthInBeats, jstring fileName)
{
    char *path = jstring_copy(env, fileName);
    write_file(path, NULL, lengthInBeats);
    free(path);
}

JNIEXPORT void JNICALL ENGINE(loadEventSequence)(JNIEnv *env, jobject thiz, jint idx, jstring fileName)
{
    char *path = jstring_copy(env, fileName);
    Notes notes;
    double beats = 0;
    rl_lock(env);
    int ok = read_file(path, &notes, &beats);
    Sequence *s = sequence_at(idx);
    if (s != NULL) {
        sequence_clear(s);
        if (ok) {
            s->used = 1;
            s->notes = notes;
            s->beats = beats;
            s->file = path;
            path = NULL;
            rl_player_set_sequence_loaded(idx, 1, beats);
            rl_player_beats_changed(idx, beats);
        } else {
            rl_player_set_sequence_loaded(idx, 0, 0);
        }
        rl_notify(TARGET_PLAYER, idx, P__SMP_LOADED, ok ? 1 : 0);
        rl_notify(TARGET_PLAYER, idx, P__SEQUENCE_UNDO_POSSIBLE, 0);
        rl_notify(TARGET_PLAYER, idx, P__SEQUENCE_REDO_POSSIBLE, 0);
    } else if (ok) {
        notes_free(&notes);
    }
    rl_unlock();
    free(path);
}

JNIEXPORT void JNICALL ENGINE(setSequenceFileReference)(JNIEnv *env, jobject thiz, jint idx, jstring fileName)
{
    rl_lock(env);
    Sequence *s = sequence_at(idx);
    if (s != NULL) {
        free(s->file);
        s->file = jstring_copy(env, fileName);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(unloadEventSequence)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    Sequence *s = sequence_at(idx);
    if (s != NULL) {
        sequence_clear(s);
        rl_player_set_sequence_loaded(idx, 0, 0);
        rl_notify(TARGET_PLAYER, idx, P__SMP_LOADED, 0);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(saveEventSequence)(JNIEnv *env, jobject thiz, jint idx, jstring fileName)
{
    char *path = jstring_copy(env, fileName);
    rl_lock(env);
    Sequence *s = sequence_at(idx);
    if (s != NULL && s->used)
        write_file(path, &s->notes, s->beats);
    rl_unlock();
    free(path);
}

JNIEXPORT void JNICALL ENGINE(setSequenceLengthInBeats)(JNIEnv *env, jobject thiz, jint idx, jdouble beats)
{
    if (beats <= 0)
        return;
    if (beats > MAX_SEQUENCE_BEATS)
        beats = MAX_SEQUENCE_BEATS;
    rl_lock(env);
    Sequence *s = sequence_for_edit(idx);
    if (s != NULL && s->beats != beats) {
        s->beats = beats;
        if (s->file != NULL)
            write_file(s->file, &s->notes, s->beats);
        length_changed(idx, s);
    }
    rl_unlock();
}

JNIEXPORT jdouble JNICALL ENGINE(getSequenceLengthInBeats)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    double beats = rl_sequence_length(idx);
    rl_unlock();
    return beats;
}

/* Converts a sequence made for a grid of cols x rows pads to the 8 x 6 grid: each note's player
   keeps its grid, column and row. */
JNIEXPORT jboolean JNICALL ENGINE(convertSequenceTo8x6Internal)(JNIEnv *env, jobject thiz, jstring fileIn, jstring fileOut,
        jint cols, jint rows)
{
    char *in = jstring_copy(env, fileIn), *out = jstring_copy(env, fileOut);
    Notes notes;
    double beats;
    rl_lock(env);
    int ok = cols > 0 && rows > 0 && read_file(in, &notes, &beats);
    if (ok) {
        for (int i = 0; i < notes.n; i++) {
            int row = notes.v[i].row;
            if (row < 0)
                continue;
            int grid = row / (cols * rows), pad = row % (cols * rows);
            notes.v[i].row = grid * 8 * 6 + (pad / cols) * 8 + pad % cols;
        }
        ok = write_file(out, &notes, beats);
        notes_free(&notes);
    }
    rl_unlock();
    free(in);
    free(out);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- RLEngine: note edits ---- */

JNIEXPORT void JNICALL ENGINE(addNoteItem)(JNIEnv *env, jobject thiz, jint idx, jint row, jint step)
{
    rl_lock(env);
    add_note(idx, row, step, (int) (TICKS_PER_BEAT / 4), 0);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(addNoteItemWithDurationAndStartOffset)(JNIEnv *env, jobject thiz, jint idx, jint row, jint step,
        jint duration, jint offset)
{
    rl_lock(env);
    add_note(idx, row, step, duration, offset);
    rl_unlock();
}

static void remove_notes(int idx, const jlong *ids, int count)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL || !s->used)
        return;
    int found = 0;
    for (int k = 0; k < count; k++)
        found |= notes_find(&s->notes, ids[k]) >= 0;
    if (!found)
        return;
    edit_begin(s);
    for (int k = 0; k < count; k++) {
        int i = notes_find(&s->notes, ids[k]);
        if (i >= 0)
            remove_note_at(s, i);
    }
    edit_end(idx, s);
}

JNIEXPORT void JNICALL ENGINE(removeNoteItem)(JNIEnv *env, jobject thiz, jint idx, jlong noteId)
{
    rl_lock(env);
    remove_notes(idx, &noteId, 1);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(removeNoteItems)(JNIEnv *env, jobject thiz, jint idx, jlongArray noteIds)
{
    if (noteIds == NULL)
        return;
    int n = (*env)->GetArrayLength(env, noteIds);
    jlong *ids = (*env)->GetLongArrayElements(env, noteIds, NULL);
    rl_lock(env);
    remove_notes(idx, ids, n);
    rl_unlock();
    (*env)->ReleaseLongArrayElements(env, noteIds, ids, JNI_ABORT);
}

/* The new start is given in ticks, as the sequence editor computes it. */
JNIEXPORT void JNICALL ENGINE(moveNoteItem)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jfloat position)
{
    rl_lock(env);
    edit_note(idx, noteId, move_to_tick, position);
    rl_unlock();
}

/* Moves the start to a tick, keeping the end. */
JNIEXPORT void JNICALL ENGINE(moveNoteItemStart)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jint step)
{
    rl_lock(env);
    edit_note(idx, noteId, move_start_to_tick, step);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(resizeNoteItemFromSequence)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jfloat beats)
{
    rl_lock(env);
    edit_note(idx, noteId, resize_to_beats, beats);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(resizeRelativeNoteItemFromSequence)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jfloat beats)
{
    rl_lock(env);
    edit_note(idx, noteId, resize_by_beats, beats);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setNoteItemOffsetFromSequence)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jfloat beats)
{
    rl_lock(env);
    edit_note(idx, noteId, set_offset_beats, beats);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setNoteItemVelocityFromSequence)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jfloat v)
{
    rl_lock(env);
    edit_note(idx, noteId, set_velocity, v);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setNoteItemPitchFromSequence)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jfloat v)
{
    rl_lock(env);
    edit_note(idx, noteId, set_pitch, v);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setNoteItemRollFromSequence)(JNIEnv *env, jobject thiz, jint idx, jlong noteId, jfloat v)
{
    rl_lock(env);
    edit_note(idx, noteId, set_roll, v);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(undoEditSequence)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    undo(idx);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(redoEditSequence)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    redo(idx);
    rl_unlock();
}

/* Undoes the last recorded pass, i.e. the last change of the sequence. */
JNIEXPORT void JNICALL ENGINE(undoLastSequence)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    undo(idx);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(clearSequence)(JNIEnv *env, jobject thiz, jint idx, jboolean force)
{
    rl_lock(env);
    Sequence *s = sequence_at(idx);
    if (s != NULL && s->used && s->notes.n > 0) {
        edit_begin(s);
        while (s->notes.n > 0)
            remove_note_at(s, s->notes.n - 1);
        edit_end(idx, s);
    }
    rl_unlock();
}

/* ---- RLEngine: song sequence (the timeline) ---- */

int rl_song_notes(SongNote **out)
{
    Sequence *s = sequence_at(rl_song_sequence_player());
    int n = s != NULL && s->used ? s->notes.n : 0;
    *out = calloc(n > 0 ? n : 1, sizeof(SongNote));
    for (int i = 0; i < n; i++) {
        Note *x = &s->notes.v[i];
        (*out)[i] = (SongNote) { x->row, x->step, x->duration, x->looptime };
    }
    return n;
}

JNIEXPORT jboolean JNICALL ENGINE(isSongSequenceRecording)(JNIEnv *env, jobject thiz) { return songRecording; }
JNIEXPORT void JNICALL ENGINE(startSongSequenceRecording)(JNIEnv *env, jobject thiz) { songRecording = 1; }
JNIEXPORT void JNICALL ENGINE(stopSongSequenceRecording)(JNIEnv *env, jobject thiz) { songRecording = 0; }
JNIEXPORT jint JNICALL ENGINE(getSongSequencePlayerIdx)(JNIEnv *env, jobject thiz) { return rl_song_sequence_player(); }

static void song_edit(JNIEnv *env, jlongArray noteIds, NoteEdit fn, double value)
{
    if (noteIds == NULL)
        return;
    int n = (*env)->GetArrayLength(env, noteIds);
    jlong *ids = (*env)->GetLongArrayElements(env, noteIds, NULL);
    rl_lock(env);
    edit_notes(rl_song_sequence_player(), ids, n, fn, value);
    rl_unlock();
    (*env)->ReleaseLongArrayElements(env, noteIds, ids, JNI_ABORT);
}

JNIEXPORT void JNICALL ENGINE(moveRelativeSongSequenceNoteItems)(JNIEnv *env, jobject thiz, jlong barPosition, jlongArray noteIds,
        jfloat relativeBeat)
{
    song_edit(env, noteIds, move_by_beats, relativeBeat);
}

JNIEXPORT void JNICALL ENGINE(moveRelativeSongSequenceNoteItemsStart)(JNIEnv *env, jobject thiz, jlong barPosition, jlongArray noteIds,
        jfloat relativeBeats)
{
    song_edit(env, noteIds, move_start_by_beats, relativeBeats);
}

JNIEXPORT void JNICALL ENGINE(resizeRelativeSongSequenceNoteItems)(JNIEnv *env, jobject thiz, jlong barPosition, jlongArray noteIds,
        jfloat relativeBeats)
{
    song_edit(env, noteIds, resize_by_beats, relativeBeats);
}

/* ---- RLEngine: notes handed back to Java ---- */

typedef struct {
    char **strings;
    int *rows;
    int n, cap;
} NoteStrings;

static void strings_add(NoteStrings *out, const Note *x, int step, float velocity)
{
    int row = x->row;
    char buffer[512];
    snprintf(buffer, sizeof(buffer), "%lld:%d:%d:%d:%f:%f:%d:%f:%d:%d:%d:%f:%f:%d:%d:%d", (long long) x->id, row, step,
             x->looptime, velocity, x->offset, x->duration, x->pitch, x->midiNote, x->selected, x->upperRow,
             x->drumIndex, x->roll, x->follower, x->composeInKey, x->snapEditToPitch);
    if (out->n == out->cap) {
        out->cap = out->cap ? out->cap * 2 : 32;
        out->strings = realloc(out->strings, sizeof(char *) * out->cap);
        out->rows = realloc(out->rows, sizeof(int) * out->cap);
    }
    out->strings[out->n] = strdup(buffer);
    out->rows[out->n] = row;
    out->n++;
}

/* Calls RLEngine.noteItemReceived(String) or noteItemsByPlayerReceived(int, String) for each note;
   the lock is not held. */
static void send_strings(JNIEnv *env, jobject engine, NoteStrings *out, int byPlayer)
{
    jclass c = (*env)->GetObjectClass(env, engine);
    jmethodID m = byPlayer ? (*env)->GetMethodID(env, c, "noteItemsByPlayerReceived", "(ILjava/lang/String;)V")
                           : (*env)->GetMethodID(env, c, "noteItemReceived", "(Ljava/lang/String;)V");
    (*env)->DeleteLocalRef(env, c);
    for (int i = 0; i < out->n; i++) {
        if (m != NULL && !(*env)->ExceptionCheck(env)) {
            jstring s = (*env)->NewStringUTF(env, out->strings[i]);
            if (byPlayer)
                (*env)->CallVoidMethod(env, engine, m, (jint) out->rows[i], s);
            else
                (*env)->CallVoidMethod(env, engine, m, s);
            (*env)->DeleteLocalRef(env, s);
        }
        free(out->strings[i]);
    }
    free(out->strings);
    free(out->rows);
}

static int quantized_step(int step, int quantize)
{
    double q = rl_record_quantize() * TICKS_PER_BEAT;
    if (!quantize || q <= 0)
        return step;
    return (int) (lround(step / q) * q);
}

/* The ghost notes (handed back with a duration of 0), then the sequence's notes and removed ones. */
static void collect(int idx, NoteStrings *out, int quantize, int fromUpdate)
{
    Sequence *s = sequence_at(idx);
    if (s == NULL)
        return;
    for (int i = 0; i < s->ghosts.n; i++) {
        Note x = s->ghosts.v[i];
        x.duration = 0;
        if (fromUpdate < 0 || x.update >= fromUpdate)
            strings_add(out, &x, x.step, x.velocity);
    }
    for (int i = 0; i < s->notes.n; i++) {
        Note *x = &s->notes.v[i];
        if (fromUpdate < 0 || x->update >= fromUpdate)
            strings_add(out, x, quantized_step(x->step, quantize), x->velocity);
    }
    if (fromUpdate >= 0)
        for (int i = 0; i < s->removed.n; i++)
            if (s->removed.v[i].update >= fromUpdate)
                strings_add(out, &s->removed.v[i], s->removed.v[i].step, -1.0f);
}

JNIEXPORT void JNICALL ENGINE(parseNoteItemsInSequence)(JNIEnv *env, jobject thiz, jint idx, jboolean quantize)
{
    NoteStrings out = { 0 };
    rl_lock(env);
    collect(idx, &out, quantize, -1);
    rl_unlock();
    send_strings(env, thiz, &out, 0);
}

JNIEXPORT void JNICALL ENGINE(parseNoteItemsByPlayersInSequence)(JNIEnv *env, jobject thiz, jint idx)
{
    NoteStrings out = { 0 };
    rl_lock(env);
    collect(idx, &out, 0, -1);
    rl_unlock();
    send_strings(env, thiz, &out, 1);
}

JNIEXPORT void JNICALL ENGINE(parseUpdatedNoteItems)(JNIEnv *env, jobject thiz, jint idx, jboolean getAll, jint updateIndex)
{
    NoteStrings out = { 0 };
    rl_lock(env);
    collect(idx, &out, 0, updateIndex < 0 ? 0 : updateIndex);
    rl_unlock();
    send_strings(env, thiz, &out, getAll);
}

JNIEXPORT void JNICALL ENGINE(parseNoteItemsInSequenceFile)(JNIEnv *env, jobject thiz, jstring fileName)
{
    NoteStrings out = { 0 };
    char *path = jstring_copy(env, fileName);
    Notes notes;
    double beats;
    rl_lock(env);
    if (read_file(path, &notes, &beats)) {
        for (int i = 0; i < notes.n; i++)
            strings_add(&out, &notes.v[i], notes.v[i].step, notes.v[i].velocity);
        notes_free(&notes);
    }
    rl_unlock();
    free(path);
    send_strings(env, thiz, &out, 0);
}
