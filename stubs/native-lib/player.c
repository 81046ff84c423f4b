/*
 * Stand-in for the app's native audio engine ("native-lib"), no audio: see stub.h.
 *
 * RLPlayer: the players behind the pads (parameters, play and record states, loaded sample),
 * the engine's event recording flags, and the WAV reading behind sample lengths and waveforms.
 */
#include "stub.h"

#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PLAYER(name) Java_com_evlevan_common_nativeInterface_RLPlayer_##name
#define ENGINE(name) Java_com_evlevan_common_nativeInterface_RLEngine_##name
#define MAX_PEAKS 65536

typedef struct {
    float f[PF_COUNT];
    int i[PI_COUNT];
    int state, trackIdx, trackSet, timeStretch;
    double startBeat;
    float seek;
    /* sample */
    char *path;
    WavInfo wav;
    int hasAudio;
    float *peaks;       /* peak of each of numPeaks equal slices of the sample */
    int numPeaks;
    /* recording */
    int audioRecording, eventRecording;
    double recordStartBeat, recordStartMs, recordedSeconds;
    /* sequence */
    int seqLoaded;
    double seqBeats;
} Player;

/* Play modes (PadWrapperInfo.playModeId): a loop plays on until pressed again, a one-shot plays
   its length once, a hold pad plays while held. */
enum { PLAY_MODE_LOOP, PLAY_MODE_ONE_SHOT, PLAY_MODE_HOLD };

static Player *players = NULL;
static int numPlayers = 0;

/* Settable parameter -> the parameter its listeners follow (-1: none). */
static const int floatListened[PF_COUNT] = {
    P__GAIN, P__PAN, P__QUANTIZE, P__REPEAT, P__START, P__END, P__ATTACK, P__DECAY, P__SUSTAIN, P__RELEASE,
    P__BPM, P__REPLAY_QUANTIZE, P__CUT_START, P__CUT_END, P__CUT_BEATS_FLOAT, P__BIFILTER, P__PAD_FADE_IN, P__PAD_FADE_OUT
};
static const int intListened[PI_COUNT] = {
    P__REVERSE, P__PLAY_MODE, P__BEATS, P__PITCH, P__LINK_LAUNCHER, P__LINK_IDX, P__SHOCK_IDX,
    -1, -1, -1, -1, -1, -1, -1, -1, -1
};

static void player_defaults(Player *p)
{
    memset(p, 0, sizeof(Player));
    p->state = PLAYER_FREE;
    p->f[PF_GAIN] = 1.0f;
    p->f[PF_PAN] = 0.5f;
    p->f[PF_END] = 1.0f;
    p->f[PF_CUT_END] = 1.0f;
    p->f[PF_SUSTAIN] = 1.0f;
    p->f[PF_REPEAT] = -1.0f;
}

static void unload_audio(Player *p)
{
    free(p->path);
    free(p->peaks);
    p->path = NULL;
    p->peaks = NULL;
    p->numPeaks = 0;
    p->hasAudio = 0;
}

void rl_players_reset(void)
{
    for (int i = 0; i < numPlayers; i++)
        unload_audio(&players[i]);
    free(players);
    numPlayers = rl_num_players();
    players = malloc(sizeof(Player) * numPlayers);
    for (int i = 0; i < numPlayers; i++)
        player_defaults(&players[i]);
}

int rl_player_valid(int idx) { return players != NULL && idx >= 0 && idx < numPlayers; }
int rl_player_state(int idx) { return rl_player_valid(idx) ? players[idx].state : PLAYER_FREE; }

void rl_player_set_state(int idx, int state)
{
    if (!rl_player_valid(idx) || players[idx].state == state)
        return;
    players[idx].state = state;
    rl_notify(TARGET_PLAYER, idx, P_STATE, state);
}

/* Starts a loaded player from the current clock position, starting the clock if needed. */
void rl_player_start(JNIEnv *env, int idx)
{
    if (!rl_player_valid(idx) || players[idx].state == PLAYER_FREE)
        return;
    rl_start_clock_if_stopped(env);
    players[idx].startBeat = rl_clock_beat(env);
    rl_player_set_state(idx, PLAYER_ON);
}

static void finish_audio_recording(Player *p, int idx, double seconds)
{
    p->audioRecording = 0;
    p->recordedSeconds = seconds;
    rl_player_set_state(idx, PLAYER_OFF);
}

static void finish_event_recording(Player *p, int idx)
{
    p->eventRecording = 0;
    rl_player_set_state(idx, PLAYER_ON);
}

void rl_players_stop_all(JNIEnv *env)
{
    for (int i = 0; i < numPlayers; i++) {
        Player *p = &players[i];
        if (p->audioRecording)
            finish_audio_recording(p, i, (rl_now_ms(env) - p->recordStartMs) / 1000.0);
        p->eventRecording = 0;
        if (p->state != PLAYER_FREE)
            rl_player_set_state(i, PLAYER_OFF);
    }
}

double rl_player_length_beats(int idx)
{
    if (!rl_player_valid(idx))
        return 0.0;
    Player *p = &players[idx];
    if (p->seqLoaded)
        return p->seqBeats;
    if (p->f[PF_BEATS_FLOAT] > 0)
        return p->f[PF_BEATS_FLOAT];
    return p->i[PI_BEATS] > 0 ? p->i[PI_BEATS] : 0.0;
}

void rl_player_set_sequence_loaded(int idx, int loaded, double beats)
{
    if (!rl_player_valid(idx))
        return;
    Player *p = &players[idx];
    p->seqLoaded = loaded;
    p->seqBeats = beats;
    if (loaded && p->state == PLAYER_FREE)
        rl_player_set_state(idx, PLAYER_OFF);
    else if (!loaded && !p->hasAudio)
        rl_player_set_state(idx, PLAYER_FREE);
}

double rl_track_play_level(int col)
{
    double level = 0.0;
    for (int i = 0; i < numPlayers; i++) {
        int track = players[i].trackSet ? players[i].trackIdx : i % g_num_cols;
        if (players[i].state == PLAYER_ON && track == col && players[i].f[PF_GAIN] > level)
            level = players[i].f[PF_GAIN];
    }
    return level;
}

/* Progress of the playing players at the clock position, and the end of recordings that have
   reached the record length. */
void rl_players_tick(JNIEnv *env, double beat)
{
    int recordBeats = rl_record_num_beats();
    for (int i = 0; i < numPlayers; i++) {
        Player *p = &players[i];
        if (p->audioRecording && recordBeats > 0 && beat - p->recordStartBeat >= recordBeats)
            finish_audio_recording(p, i, recordBeats * 60.0 / rl_tempo());
        if (p->eventRecording && recordBeats > 0 && beat - p->recordStartBeat >= recordBeats)
            finish_event_recording(p, i);
        if (p->state == PLAYER_WAITON && beat >= p->startBeat)
            rl_player_set_state(i, PLAYER_ON);
        if (p->state != PLAYER_ON)
            continue;
        double length = rl_player_length_beats(i);
        if (length <= 0)
            length = 4.0;
        if (p->i[PI_PLAY_MODE] == PLAY_MODE_ONE_SHOT && beat - p->startBeat >= length) {
            rl_player_set_state(i, PLAYER_OFF);
            continue;
        }
        double position = fmod(beat - p->startBeat, length);
        if (position < 0)
            position += length;
        double progress = position / length;
        rl_notify(TARGET_PLAYER, i, P_PROGRESS_PERCENT, progress);
        rl_notify(TARGET_PLAYER, i, P_PROGRESS_STEP, floor(position * STEPS_PER_BEAT));
        rl_notify(TARGET_PLAYER, i, P__PROGRESS_BEATS, position);
        if (p->hasAudio)
            rl_notify(TARGET_PLAYER, i, P__DURATION,
                      p->f[PF_CUT_START] + progress * (p->f[PF_CUT_END] - p->f[PF_CUT_START]));
    }
}

/* ---- parameters ---- */

static void set_float(int idx, int param, float value)
{
    if (!rl_player_valid(idx) || param < 0 || param >= PF_COUNT)
        return;
    Player *p = &players[idx];
    if (p->f[param] == value)
        return;
    p->f[param] = value;
    rl_notify(TARGET_PLAYER, idx, floatListened[param], value);
    if (param == PF_PAD_FADE_IN)
        rl_notify(TARGET_PLAYER, idx, P__PAD_FADE_IN_EFFECTIVE, value);
    if (param == PF_PAD_FADE_OUT)
        rl_notify(TARGET_PLAYER, idx, P__PAD_FADE_OUT_EFFECTIVE, value);
}

static void set_int(JNIEnv *env, int idx, int param, int value)
{
    if (!rl_player_valid(idx) || param < 0 || param >= PI_COUNT)
        return;
    if (param >= PI_APPLY_SEQUENCE_QUANTIZE) {
        rl_sequence_player_param(env, idx, param, value);
        return;
    }
    Player *p = &players[idx];
    if (p->i[param] == value)
        return;
    p->i[param] = value;
    if (intListened[param] >= 0)
        rl_notify(TARGET_PLAYER, idx, intListened[param], value);
}

/* Beats of the cut region at the sample's tempo; a sequence has its own length. */
static void compute_beats(int idx)
{
    if (!rl_player_valid(idx))
        return;
    Player *p = &players[idx];
    if (p->seqLoaded) {
        set_float(idx, PF_BEATS_FLOAT, (float) p->seqBeats);
    } else if (p->hasAudio && p->f[PF_BPM] > 0 && p->wav.sampleRate > 0) {
        double seconds = (double) p->wav.frames / p->wav.sampleRate;
        double cut = p->f[PF_CUT_END] - p->f[PF_CUT_START];
        set_float(idx, PF_BEATS_FLOAT, (float) (cut * seconds * p->f[PF_BPM] / 60.0));
    }
}

void rl_player_beats_changed(int idx, double beats)
{
    set_float(idx, PF_BEATS_FLOAT, (float) beats);
}

JNIEXPORT void JNICALL PLAYER(setParamInt)(JNIEnv *env, jobject thiz, jint idx, jobject param, jint value)
{
    int p = rl_enum_ordinal(env, param);
    rl_lock(env);
    set_int(env, idx, p, value);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(setParamFloat)(JNIEnv *env, jobject thiz, jint idx, jobject param, jfloat value)
{
    int p = rl_enum_ordinal(env, param);
    rl_lock(env);
    set_float(idx, p, value);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(moveADSRValue)(JNIEnv *env, jobject thiz, jint idx, jobject param, jfloat value)
{
    int p = rl_enum_ordinal(env, param);
    rl_lock(env);
    set_float(idx, p, value);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(setParamsFloat)(JNIEnv *env, jobject thiz, jint idx, jintArray keys, jfloatArray values)
{
    if (keys == NULL || values == NULL)
        return;
    int n = (*env)->GetArrayLength(env, keys);
    if ((*env)->GetArrayLength(env, values) < n)
        n = (*env)->GetArrayLength(env, values);
    jint *k = (*env)->GetIntArrayElements(env, keys, NULL);
    jfloat *v = (*env)->GetFloatArrayElements(env, values, NULL);
    rl_lock(env);
    for (int i = 0; i < n; i++)
        set_float(idx, k[i], v[i]);
    rl_unlock();
    (*env)->ReleaseIntArrayElements(env, keys, k, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, values, v, JNI_ABORT);
}

JNIEXPORT void JNICALL PLAYER(setParamsInt)(JNIEnv *env, jobject thiz, jint idx, jintArray keys, jintArray values)
{
    if (keys == NULL || values == NULL)
        return;
    int n = (*env)->GetArrayLength(env, keys);
    if ((*env)->GetArrayLength(env, values) < n)
        n = (*env)->GetArrayLength(env, values);
    jint *k = (*env)->GetIntArrayElements(env, keys, NULL);
    jint *v = (*env)->GetIntArrayElements(env, values, NULL);
    rl_lock(env);
    for (int i = 0; i < n; i++)
        set_int(env, idx, k[i], v[i]);
    rl_unlock();
    (*env)->ReleaseIntArrayElements(env, keys, k, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, values, v, JNI_ABORT);
}

/* The older positional form: the arrays follow the first SettableFloatParameter and
   SettableIntParameter values in order. */
JNIEXPORT void JNICALL PLAYER(setParams)(JNIEnv *env, jobject thiz, jint idx, jfloatArray floatParams, jintArray intParams)
{
    rl_lock(env);
    if (floatParams != NULL) {
        int n = (*env)->GetArrayLength(env, floatParams);
        jfloat *v = (*env)->GetFloatArrayElements(env, floatParams, NULL);
        for (int i = 0; i < n && i < PF_COUNT; i++)
            set_float(idx, i, v[i]);
        (*env)->ReleaseFloatArrayElements(env, floatParams, v, JNI_ABORT);
    }
    if (intParams != NULL) {
        int n = (*env)->GetArrayLength(env, intParams);
        jint *v = (*env)->GetIntArrayElements(env, intParams, NULL);
        for (int i = 0; i < n && i < PI_APPLY_SEQUENCE_QUANTIZE; i++)
            set_int(env, idx, i, v[i]);
        (*env)->ReleaseIntArrayElements(env, intParams, v, JNI_ABORT);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(computeBeats)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    compute_beats(idx);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(cutSample)(JNIEnv *env, jobject thiz, jint idx, jboolean isStart, jfloat value)
{
    if (value < 0) value = 0;
    if (value > 1) value = 1;
    rl_lock(env);
    set_float(idx, isStart ? PF_CUT_START : PF_CUT_END, value);
    compute_beats(idx);
    rl_unlock();
}

/* Moves the end to the next (or previous) whole beat of the cut region. */
JNIEXPORT void JNICALL PLAYER(snapEnd)(JNIEnv *env, jobject thiz, jint idx, jboolean up)
{
    rl_lock(env);
    double beats = rl_player_length_beats(idx);
    if (rl_player_valid(idx) && beats > 0) {
        double step = 1.0 / beats, end = players[idx].f[PF_END];
        double snapped = up ? (floor(end / step + 1e-4) + 1) * step : (ceil(end / step - 1e-4) - 1) * step;
        if (snapped > 1.0) snapped = 1.0;
        if (snapped < step) snapped = step;
        set_float(idx, PF_END, (float) snapped);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(setTrackIdx)(JNIEnv *env, jobject thiz, jint idx, jint trackIdx)
{
    if (rl_player_valid(idx)) {
        players[idx].trackIdx = trackIdx;
        players[idx].trackSet = 1;
    }
}

JNIEXPORT void JNICALL PLAYER(setTimeStretch)(JNIEnv *env, jobject thiz, jint idx, jboolean timeStretch)
{
    if (rl_player_valid(idx))
        players[idx].timeStretch = timeStretch;
}

JNIEXPORT void JNICALL PLAYER(requestNormalSeek)(JNIEnv *env, jobject thiz, jint idx, jfloat ratio)
{
    rl_lock(env);
    if (rl_player_valid(idx)) {
        players[idx].seek = ratio;
        rl_notify(TARGET_PLAYER, idx, P__SEEK_IN_PROGRESS, ratio);
    }
    rl_unlock();
}

/* ---- states ---- */

JNIEXPORT void JNICALL PLAYER(setState)(JNIEnv *env, jobject thiz, jint idx, jboolean play)
{
    rl_lock(env);
    if (play)
        rl_player_start(env, idx);
    else if (rl_player_state(idx) != PLAYER_FREE)
        rl_player_set_state(idx, PLAYER_OFF);
    rl_unlock();
}

/* The beats a start waits for: the pad's quantize, or with a negative one the project's loop
   quantize (the drum quantize on the drum grid); 0 starts at once. */
static double start_quantize(int idx)
{
    double q = players[idx].f[PF_QUANTIZE];
    if (q < 0) {
        int perGrid = rl_num_grid_players() / 3;
        q = idx >= perGrid && idx < 2 * perGrid ? rl_drum_quantize() : rl_global_quantize();
    }
    return q > 0 ? q : 0;
}

/* Starts the player at the next quantize step of the clock: at once when the clock is stopped
   (it starts with it), without quantize or on a step; else it waits (WAITON) for the step. */
static void start_quantized(JNIEnv *env, int idx)
{
    double q = start_quantize(idx);
    if (!rl_clock_running() || q <= 0) {
        rl_player_start(env, idx);
        return;
    }
    double beat = rl_clock_beat(env);
    double step = ceil(beat / q - 1e-9) * q;
    if (step - beat < 1e-9) {
        rl_player_start(env, idx);
        return;
    }
    players[idx].startBeat = step;
    rl_player_set_state(idx, PLAYER_WAITON);
}

/* A drum pad played while a sequence records becomes a note of it at the recording's position; else
   it is a ghost note of the sequence that the drum live bar shows, known here as the sequence player
   whose ghost-note flag has a listener (the bar registers one for its sequence; sequence.c). */
static void drum_pad_played(JNIEnv *env, int idx)
{
    int perGrid = rl_num_grid_players() / 3;
    if (idx < perGrid || idx >= 2 * perGrid)
        return;
    for (int i = 2 * perGrid; i < 3 * perGrid; i++)
        if (players[i].eventRecording) {
            rl_sequence_played_note(i, idx, rl_clock_beat(env) - players[i].recordStartBeat, 0);
            return;
        }
    for (int i = 2 * perGrid; i < 3 * perGrid; i++)
        if (rl_has_listener(TARGET_PLAYER, i, P__HAS_GHOST_NOTES)) {
            rl_sequence_played_note(i, idx, rl_clock_beat(env), 1);
            return;
        }
}

/* A press starts a stopped player, and stops a playing loop, or a playing one-shot unless the
   one-shot retrigger mode starts it again; a release stops a hold pad. A press on a sequence player
   that records ends the recording (it plays on). */
void rl_player_pressed(JNIEnv *env, int idx, int pressed)
{
    if (pressed && rl_player_valid(idx) && players[idx].eventRecording) {
        finish_event_recording(&players[idx], idx);
        return;
    }
    int state = rl_player_state(idx);
    if (state == PLAYER_FREE)
        return;
    int mode = players[idx].i[PI_PLAY_MODE];
    int playing = state == PLAYER_ON || state == PLAYER_WAITON;
    if (!pressed) {
        if (mode == PLAY_MODE_HOLD && playing)
            rl_player_set_state(idx, PLAYER_OFF);
        return;
    }
    if (playing && (mode == PLAY_MODE_LOOP || (mode == PLAY_MODE_ONE_SHOT && !rl_one_shot_retrigger())))
        rl_player_set_state(idx, PLAYER_OFF);
    else
        start_quantized(env, idx);
    drum_pad_played(env, idx);
}

JNIEXPORT void JNICALL PLAYER(setPressedState)(JNIEnv *env, jobject thiz, jint idx, jboolean pressed)
{
    rl_lock(env);
    rl_player_pressed(env, idx, pressed);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(forceState)(JNIEnv *env, jobject thiz, jint idx, jint state)
{
    rl_lock(env);
    rl_player_set_state(idx, state);
    rl_unlock();
}

JNIEXPORT jint JNICALL PLAYER(getPlayerState)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    int state = rl_player_state(idx);
    rl_unlock();
    return state;
}

/* Audio recording goes to record-wait then record-on at once, and back to off when stopped or
   when the record length (RLEngine.setRecordNumBeats) is reached. */
JNIEXPORT void JNICALL PLAYER(setRecordState)(JNIEnv *env, jobject thiz, jint idx, jboolean recording)
{
    rl_lock(env);
    if (rl_player_valid(idx)) {
        Player *p = &players[idx];
        if (recording && !p->audioRecording) {
            rl_start_clock_if_stopped(env);
            p->audioRecording = 1;
            p->recordStartBeat = rl_clock_beat(env);
            p->recordStartMs = rl_now_ms(env);
            rl_player_set_state(idx, PLAYER_RECORD_WAITON);
            rl_player_set_state(idx, PLAYER_RECORD_ON);
        } else if (!recording && p->audioRecording) {
            finish_audio_recording(p, idx, (rl_now_ms(env) - p->recordStartMs) / 1000.0);
        }
    }
    rl_unlock();
}

JNIEXPORT jboolean JNICALL ENGINE(isEventRecording)(JNIEnv *env, jobject thiz, jint idx)
{
    return rl_player_valid(idx) && players[idx].eventRecording;
}

JNIEXPORT void JNICALL ENGINE(startEventRecording)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    if (rl_player_valid(idx) && !players[idx].eventRecording) {
        rl_sequence_ensure(idx, rl_record_num_beats());
        players[idx].seqLoaded = 1;
        players[idx].seqBeats = rl_sequence_length(idx);
        rl_start_clock_if_stopped(env);
        players[idx].eventRecording = 1;
        players[idx].recordStartBeat = rl_clock_beat(env);
        players[idx].startBeat = players[idx].recordStartBeat;
        rl_player_set_state(idx, PLAYER_RECORD_WAITON);
        rl_player_set_state(idx, PLAYER_RECORD_ON);
    }
    rl_unlock();
}

/* The recorded sequence plays on once its recording stops. */
JNIEXPORT void JNICALL ENGINE(stopEventRecording)(JNIEnv *env, jobject thiz, jint idx, jboolean force)
{
    rl_lock(env);
    if (rl_player_valid(idx) && players[idx].eventRecording)
        finish_event_recording(&players[idx], idx);
    rl_unlock();
}

/* ---- samples ---- */

static uint32_t read_u32(const unsigned char *b) { return b[0] | (b[1] << 8) | (b[2] << 16) | ((uint32_t) b[3] << 24); }
static uint16_t read_u16(const unsigned char *b) { return (uint16_t) (b[0] | (b[1] << 8)); }

/* Reads the header of a RIFF/WAVE file with PCM integer (8, 16, 24, 32 bit) or float (32, 64 bit)
   samples. Returns 1 when the file is such a file. */
int rl_wav_open(const char *path, WavInfo *info)
{
    unsigned char header[12], chunk[8], fmt[40];
    int haveFormat = 0;
    memset(info, 0, sizeof(WavInfo));
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (f == NULL)
        return 0;
    fseek(f, 0, SEEK_END);
    long fileSize = ftell(f);
    fseek(f, 0, SEEK_SET);
    if (fread(header, 1, 12, f) != 12 || memcmp(header, "RIFF", 4) != 0 || memcmp(header + 8, "WAVE", 4) != 0) {
        fclose(f);
        return 0;
    }
    while (fread(chunk, 1, 8, f) == 8) {
        uint32_t size = read_u32(chunk + 4);
        long start = ftell(f);
        if (memcmp(chunk, "fmt ", 4) == 0) {
            size_t n = size < sizeof(fmt) ? size : sizeof(fmt);
            if (n < 16 || fread(fmt, 1, n, f) != n)
                break;
            info->format = read_u16(fmt);
            info->channels = read_u16(fmt + 2);
            info->sampleRate = (int) read_u32(fmt + 4);
            info->bits = read_u16(fmt + 14);
            if (info->format == 0xFFFE && n >= 26)   /* WAVE_FORMAT_EXTENSIBLE: the sub-format */
                info->format = read_u16(fmt + 24);
            haveFormat = 1;
        } else if (memcmp(chunk, "data", 4) == 0) {
            info->dataOffset = start;
            info->dataBytes = (size == 0 || size == 0xFFFFFFFFu || start + (long) size > fileSize) ? fileSize - start : (long) size;
            break;
        }
        if (fseek(f, start + size + (size & 1), SEEK_SET) != 0)
            break;
    }
    fclose(f);
    int pcm = info->format == 1 && (info->bits == 8 || info->bits == 16 || info->bits == 24 || info->bits == 32);
    int flt = info->format == 3 && (info->bits == 32 || info->bits == 64);
    if (!haveFormat || info->dataOffset == 0 || !(pcm || flt) || info->channels <= 0 || info->sampleRate <= 0)
        return 0;
    info->frames = info->dataBytes / (info->channels * (info->bits / 8));
    return 1;
}

static double sample_value(const unsigned char *b, const WavInfo *info)
{
    if (info->format == 3) {
        if (info->bits == 32) { float v; memcpy(&v, b, 4); return v; }
        double v; memcpy(&v, b, 8); return v;
    }
    switch (info->bits) {
    case 8: return (b[0] - 128) / 128.0;
    case 16: return (int16_t) read_u16(b) / 32768.0;
    case 24: { int32_t v = (int32_t) ((uint32_t) b[0] << 8 | (uint32_t) b[1] << 16 | (uint32_t) b[2] << 24); return v / 2147483648.0; }
    default: return (int32_t) read_u32(b) / 2147483648.0;
    }
}

int64_t rl_wav_read_mono(const char *path, WavInfo *info, float **out)
{
    *out = NULL;
    if (path == NULL || !rl_wav_open(path, info) || info->frames <= 0)
        return 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return 0;
    int sampleBytes = info->bits / 8, frameBytes = sampleBytes * info->channels;
    unsigned char *frame = malloc(frameBytes);
    float *v = malloc(sizeof(float) * info->frames);
    fseek(f, info->dataOffset, SEEK_SET);
    int64_t n = 0;
    for (; n < info->frames && fread(frame, 1, frameBytes, f) == (size_t) frameBytes; n++) {
        double sum = 0;
        for (int c = 0; c < info->channels; c++)
            sum += sample_value(frame + c * sampleBytes, info);
        v[n] = (float) (sum / info->channels);
    }
    free(frame);
    fclose(f);
    *out = v;
    return n;
}

char *rl_player_sample_path(int idx)
{
    if (players == NULL || idx < 0 || idx >= numPlayers || !players[idx].hasAudio || players[idx].path == NULL)
        return NULL;
    return strdup(players[idx].path);
}

int rl_wav_peaks(const char *path, const WavInfo *info, float *out, int numPeaks)
{
    if (numPeaks <= 0 || info->frames <= 0)
        return 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return 0;
    memset(out, 0, sizeof(float) * numPeaks);
    int frameBytes = info->channels * (info->bits / 8), sampleBytes = info->bits / 8;
    int framesPerRead = 8192;
    unsigned char *buffer = malloc((size_t) frameBytes * framesPerRead);
    fseek(f, info->dataOffset, SEEK_SET);
    int64_t frame = 0;
    while (frame < info->frames) {
        int64_t want = info->frames - frame < framesPerRead ? info->frames - frame : framesPerRead;
        size_t got = fread(buffer, frameBytes, (size_t) want, f);
        if (got == 0)
            break;
        for (size_t i = 0; i < got; i++, frame++) {
            int slice = (int) (frame * numPeaks / info->frames);
            for (int c = 0; c < info->channels; c++) {
                float v = (float) fabs(sample_value(buffer + i * frameBytes + c * sampleBytes, info));
                if (v > out[slice])
                    out[slice] = v > 1.0f ? 1.0f : v;
            }
        }
    }
    free(buffer);
    fclose(f);
    return numPeaks;
}

/* Loads a sample into a player: 1 when the file could be read (a WAV file), 0 otherwise. An empty
   path unloads the player. */
JNIEXPORT jint JNICALL PLAYER(loadSample)(JNIEnv *env, jobject thiz, jint idx, jstring fileName)
{
    const char *path = fileName ? (*env)->GetStringUTFChars(env, fileName, NULL) : NULL;
    WavInfo info;
    int ok = path != NULL && path[0] != '\0' && rl_wav_open(path, &info);
    float *peaks = NULL;
    int numPeaks = 0;
    if (ok) {
        numPeaks = info.frames < MAX_PEAKS ? (int) info.frames : MAX_PEAKS;
        peaks = malloc(sizeof(float) * (numPeaks > 0 ? numPeaks : 1));
        rl_wav_peaks(path, &info, peaks, numPeaks);
    }
    rl_lock(env);
    if (rl_player_valid(idx)) {
        Player *p = &players[idx];
        unload_audio(p);
        p->seek = 0;
        if (ok) {
            p->path = strdup(path);
            p->wav = info;
            p->hasAudio = 1;
            p->peaks = peaks;
            p->numPeaks = numPeaks;
            peaks = NULL;
            if (p->state == PLAYER_FREE)
                rl_player_set_state(idx, PLAYER_OFF);
        } else if (!p->seqLoaded) {
            rl_player_set_state(idx, PLAYER_FREE);
        }
        rl_notify(TARGET_PLAYER, idx, P__SMP_LOADED, ok ? 1 : 0);
    }
    rl_unlock();
    free(peaks);
    if (path)
        (*env)->ReleaseStringUTFChars(env, fileName, path);
    return ok ? 1 : 0;
}

static int copy_file(const char *from, const char *to)
{
    FILE *in = fopen(from, "rb");
    if (in == NULL)
        return 0;
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return 0;
    }
    char buffer[65536];
    size_t n;
    while ((n = fread(buffer, 1, sizeof(buffer), in)) > 0)
        fwrite(buffer, 1, n, out);
    fclose(in);
    return fclose(out) == 0;
}

/* Writes the player's audio to path: its last recording (silence: there is no input), or else
   the sample it holds. */
JNIEXPORT jboolean JNICALL PLAYER(saveSample)(JNIEnv *env, jobject thiz, jint idx, jstring path)
{
    if (path == NULL)
        return JNI_FALSE;
    const char *to = (*env)->GetStringUTFChars(env, path, NULL);
    jboolean ok = JNI_FALSE;
    rl_lock(env);
    if (rl_player_valid(idx)) {
        Player *p = &players[idx];
        if (p->recordedSeconds > 0) {
            rl_write_silent_wav(to, p->recordedSeconds);
            ok = JNI_TRUE;
        } else if (p->hasAudio) {
            ok = (jboolean) copy_file(p->path, to);
        }
    }
    rl_unlock();
    (*env)->ReleaseStringUTFChars(env, path, to);
    return ok;
}

/* Reads length and sample rate from a WAV file: out[0] bpm, out[1] beats, out[2] duration in
   seconds, out[3] sample rate, out[4] key (-1, unknown), out[5] downbeat position in seconds. The
   tempo is not detected: without a suggested bpm, the length is taken as a loop of 1, 2, 4... beats
   at a tempo of 80 to 160 bpm. */
JNIEXPORT jboolean JNICALL PLAYER(analyseSample)(JNIEnv *env, jobject thiz, jstring sampleName, jfloat bpm, jfloatArray out)
{
    if (sampleName == NULL || out == NULL)
        return JNI_FALSE;
    const char *path = (*env)->GetStringUTFChars(env, sampleName, NULL);
    WavInfo info;
    int ok = rl_wav_open(path, &info) && info.frames > 0;
    (*env)->ReleaseStringUTFChars(env, sampleName, path);
    if (!ok)
        return JNI_FALSE;
    double seconds = (double) info.frames / info.sampleRate;
    double tempo = bpm;
    if (tempo <= 0) {
        tempo = 120.0;
        for (double beats = 1; beats <= 1024; beats *= 2) {
            double t = beats * 60.0 / seconds;
            if (t >= 80.0 && t < 160.0) {
                tempo = t;
                break;
            }
        }
    }
    float result[6] = { (float) tempo, (float) (seconds * tempo / 60.0), (float) seconds, (float) info.sampleRate, -1.0f, 0.0f };
    int n = (*env)->GetArrayLength(env, out);
    (*env)->SetFloatArrayRegion(env, out, 0, n < 6 ? n : 6, result);
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL PLAYER(getDurationInMs)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    jlong ms = 0;
    if (rl_player_valid(idx) && players[idx].hasAudio)
        ms = (jlong) (players[idx].wav.frames * 1000 / players[idx].wav.sampleRate);
    rl_unlock();
    return ms;
}

JNIEXPORT jdouble JNICALL PLAYER(getLengthInBeats)(JNIEnv *env, jobject thiz, jint idx)
{
    rl_lock(env);
    double beats = rl_player_length_beats(idx);
    rl_unlock();
    return beats;
}

/* Peaks (0..1) of the player's sample between startRatio and startRatio + spanRatio of its length,
   one per element of out. Returns the number of peaks written. */
JNIEXPORT jint JNICALL PLAYER(getWaveform)(JNIEnv *env, jobject thiz, jint idx, jfloatArray out, jdouble startRatio, jdouble spanRatio)
{
    if (out == NULL)
        return 0;
    int n = (*env)->GetArrayLength(env, out);
    float *values = calloc(n > 0 ? n : 1, sizeof(float));
    int written = 0;
    rl_lock(env);
    if (rl_player_valid(idx) && players[idx].hasAudio && players[idx].numPeaks > 0) {
        Player *p = &players[idx];
        for (int i = 0; i < n; i++) {
            double from = (startRatio + spanRatio * i / n) * p->numPeaks;
            double to = (startRatio + spanRatio * (i + 1) / n) * p->numPeaks;
            int a = (int) floor(from), b = (int) ceil(to);
            if (b <= a) b = a + 1;
            if (a < 0) a = 0;
            if (b > p->numPeaks) b = p->numPeaks;
            for (int k = a; k < b; k++)
                if (p->peaks[k] > values[i])
                    values[i] = p->peaks[k];
        }
        written = n;
    }
    rl_unlock();
    (*env)->SetFloatArrayRegion(env, out, 0, n, values);
    free(values);
    return written;
}

/* Waveform of a file: the peak (0..1) of each of waveform.length equal slices, times the
   normalisation factor and the height per track. Returns the number of peaks, 0 when the file
   cannot be read (not a WAV file). */
JNIEXPORT jint JNICALL ENGINE(getSampleWaveform)(JNIEnv *env, jobject thiz, jstring fileName, jfloatArray waveform,
        jfloat normalisationFactor, jfloat heightPerTrack)
{
    if (fileName == NULL || waveform == NULL)
        return 0;
    int n = (*env)->GetArrayLength(env, waveform);
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    WavInfo info;
    float *peaks = malloc(sizeof(float) * (n > 0 ? n : 1));
    int written = rl_wav_open(path, &info) ? rl_wav_peaks(path, &info, peaks, n) : 0;
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    if (written > 0) {
        for (int i = 0; i < n; i++)
            peaks[i] *= normalisationFactor * heightPerTrack;
        (*env)->SetFloatArrayRegion(env, waveform, 0, n, peaks);
    }
    free(peaks);
    return written;
}

/* ---- sequence ranges (sequence.c) ---- */

JNIEXPORT void JNICALL PLAYER(clearSequenceRange)(JNIEnv *env, jobject thiz, jint idx, jfloat startBeat, jfloat endBeat)
{
    rl_lock(env);
    rl_sequence_range(idx, RANGE_CLEAR, startBeat, endBeat);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(cropSequenceRange)(JNIEnv *env, jobject thiz, jint idx, jfloat startBeat, jfloat endBeat)
{
    rl_lock(env);
    rl_sequence_range(idx, RANGE_CROP, startBeat, endBeat);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(deleteSequenceRange)(JNIEnv *env, jobject thiz, jint idx, jfloat startBeat, jfloat endBeat)
{
    rl_lock(env);
    rl_sequence_range(idx, RANGE_DELETE, startBeat, endBeat);
    rl_unlock();
}

JNIEXPORT void JNICALL PLAYER(duplicateSequenceRange)(JNIEnv *env, jobject thiz, jint idx, jfloat startBeat, jfloat endBeat)
{
    rl_lock(env);
    rl_sequence_range(idx, RANGE_DUPLICATE, startBeat, endBeat);
    rl_unlock();
}
