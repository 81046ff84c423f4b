/*
 * Stand-in for the app's native audio engine ("native-lib"), no audio: see stub.h.
 *
 * RLEngine (all but the sequence natives, which are in sequence.c), RLTrack and RLRecorder: the
 * engine settings, the clock (its position follows the app clock at the current tempo), the
 * master FX, the mixer tracks and recording flags (MIDI is in midi.c).
 */
#include "stub.h"

#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define ENGINE(name) Java_com_evlevan_common_nativeInterface_RLEngine_##name
#define TRACK(name) Java_com_evlevan_common_nativeInterface_RLTrack_##name
#define RECORDER(name) Java_com_evlevan_common_nativeInterface_RLRecorder_##name
#define MAX_TRACKS 64

int g_num_cols = 8, g_num_rows = 6;

typedef struct {
    float volume, filter, eqLow, eqMid, eqHigh;
    int mute, colorId;
    int fxOn, fxType;
    float fxX, fxY;
    int rollOn;
    float rollRate;
} Track;

static struct {
    int initialized;
    int sampleRate, bufferSize, audioEngine, targetProduct;
    int asyncAudio, audioDeviceEnabled;
    float asyncWorkerFactor;
    char *recordPath;
    int recordGranted, fxEnabled, isPhone;

    int clockRunning;
    double tempo, clockStartMs, clockStartBeat, stoppedBeat;
    int lastClockStep;

    float metronomeVolume;
    int metronomeOn;
    char *metronomeAccent, *metronomeMain;
    float globalQuantize, globalDrumQuantize, patternQuantize;
    int rollOn;
    float rollFactor;
    int ablEnabled, ablStartStopSync, ablQuantum;
    double ablLatency;
    int playFollow, liveSet, hqRecording, hqLimiter, oneShotRetrigger, mpcMode;
    int inputMonitoring, preferredKeyboardLayout;
    float masterVolume;
    int stemsExport, stemsFormat, stemsSampleRate[4], stemsBitDepth[4], stemsOggQuality;

    int fxOn, fxType;
    float fxX, fxY;
    int *fxFavorites, numFxFavorites, *fxUI, numFxUI;
    int lineParam, lineOn, lineMuteDirection;

    double recordQuantize, timelineSnap;
    int recordPrecount, recordNumBeats, recordOverdub, recordSequenceOverdub, recordActivated, padAudioRecord;
    float songLoopIn, songLoopOut;
    int songLoopOn, songOutOfBounds;
    volatile int rendering;

    int intParams[EI_COUNT];
    float floatParams[EF_COUNT];

    int recorderOn;
    double recorderStartMs;
    char *recorderFile;
} E = { .tempo = 120.0, .sampleRate = 44100, .bufferSize = 512, .masterVolume = 1.0f };

static Track tracks[MAX_TRACKS];

/* Engine settable parameter -> the engine parameter its listeners follow (-1: none). */
static const int intParamListened[EI_COUNT] = {
    E__PAD_SELECTION, E__GRID_SELECTION, E__FX_SELECTION, E__SELECTED_FX_CHANNEL, E__SCALE_TYPE, E__SCALE_KEY,
    E__SESSION_LAYOUT, E__RECORD_MODE, E__RECORD_ARMED, E__DRUM_KEYBOARD_LAYOUT, E__PROJECT_LIST_OPEN,
    -1, -1, -1, -1, E__INPUT_TYPE_SELECTED, E__SC_INPUT_PAIR_SELECTED, E__TARGET_KEY, E__TARGET_SCALE,
    E__KEY_MATCH, E__PACK_KEY, E__PACK_SCALE
};
static const int floatParamListened[EF_COUNT] = {
    E__SNAP_EDIT_BEAT, E__MASTER_VOLUME, E__INPUT_VOLUME, -1, E__RECORD_VELOCITY, E__DRUM_REPEAT_IN_BEATS
};

static char *copy_string(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void set_string(char **field, JNIEnv *env, jstring s)
{
    free(*field);
    *field = copy_string(env, s);
}

static int *copy_int_array(JNIEnv *env, jintArray array, int *count)
{
    *count = array ? (*env)->GetArrayLength(env, array) : 0;
    int *copy = malloc(sizeof(int) * (*count + 1));
    if (*count > 0)
        (*env)->GetIntArrayRegion(env, array, 0, *count, copy);
    return copy;
}

static void write_silent_wav(const char *path, double seconds)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL)
        return;
    uint32_t rate = E.sampleRate > 0 ? E.sampleRate : 44100;
    uint32_t frames = seconds > 0 ? (uint32_t) (seconds * rate) : 0;
    uint32_t dataBytes = frames * 4;
    uint32_t riffSize = 36 + dataBytes, fmtSize = 16, byteRate = rate * 4;
    uint16_t pcm = 1, channels = 2, blockAlign = 4, bits = 16;
    fwrite("RIFF", 1, 4, f); fwrite(&riffSize, 4, 1, f); fwrite("WAVE", 1, 4, f);
    fwrite("fmt ", 1, 4, f); fwrite(&fmtSize, 4, 1, f); fwrite(&pcm, 2, 1, f); fwrite(&channels, 2, 1, f);
    fwrite(&rate, 4, 1, f); fwrite(&byteRate, 4, 1, f); fwrite(&blockAlign, 2, 1, f); fwrite(&bits, 2, 1, f);
    fwrite("data", 1, 4, f); fwrite(&dataBytes, 4, 1, f);
    char zeros[4096] = {0};
    for (uint32_t left = dataBytes; left > 0;) {
        uint32_t n = left < sizeof(zeros) ? left : sizeof(zeros);
        fwrite(zeros, 1, n, f);
        left -= n;
    }
    fclose(f);
}

void rl_write_silent_wav(const char *path, double seconds)
{
    write_silent_wav(path, seconds);
}

/* ---- layout ---- */

int rl_num_grid_players(void) { return g_num_cols * g_num_rows * 3; }
/* After the grid players: one preview player per column, the stem preview player, the transient
   loop players and the transient sequence players (one per column each, counted down from their
   start index), then the song sequence player. */
static int preview_player(void) { return rl_num_grid_players(); }
static int stem_preview_player(void) { return rl_num_grid_players() + g_num_cols; }
static int transient_loop_start(void) { return rl_num_grid_players() + 2 * g_num_cols; }
static int transient_seq_start(void) { return rl_num_grid_players() + 3 * g_num_cols; }
int rl_song_sequence_player(void) { return rl_num_grid_players() + 3 * g_num_cols + 1; }
int rl_num_players(void) { return rl_song_sequence_player() + 1; }

/* ---- clock ---- */

double rl_tempo(void) { return E.tempo; }
int rl_clock_running(void) { return E.clockRunning; }
double rl_record_quantize(void) { return E.recordQuantize; }
double rl_drum_quantize(void) { return E.globalDrumQuantize; }
double rl_global_quantize(void) { return E.globalQuantize; }
int rl_one_shot_retrigger(void) { return E.oneShotRetrigger; }

double rl_clock_beat(JNIEnv *env)
{
    if (!E.clockRunning)
        return E.stoppedBeat;
    return E.clockStartBeat + (rl_now_ms(env) - E.clockStartMs) * E.tempo / 60000.0;
}

static void start_clock(JNIEnv *env)
{
    if (E.clockRunning)
        return;
    E.clockRunning = 1;
    E.clockStartMs = rl_now_ms(env);
    E.clockStartBeat = 0.0;
    E.lastClockStep = -1;
    rl_notify(TARGET_ENGINE, 0, E_MASTER_CLOCK_STATE, 1);
}

void rl_start_clock_if_stopped(JNIEnv *env)
{
    start_clock(env);
}

/* Stopping the clock stops every player. */
static void stop_clock(JNIEnv *env)
{
    rl_players_stop_all(env);
    if (!E.clockRunning)
        return;
    E.clockRunning = 0;
    E.stoppedBeat = 0.0;
    rl_notify(TARGET_ENGINE, 0, E_MASTER_CLOCK_STATE, 0);
}

/* ---- RLEngine: layout and constants ---- */

JNIEXPORT jint JNICALL ENGINE(transientSeqPlayerIdxStart)(JNIEnv *env, jclass cls) { return transient_seq_start(); }
JNIEXPORT jint JNICALL ENGINE(transientLoopPlayerIdxStart)(JNIEnv *env, jclass cls) { return transient_loop_start(); }
JNIEXPORT jint JNICALL ENGINE(transientRowIdx)(JNIEnv *env, jclass cls) { return g_num_rows; }
JNIEXPORT jfloat JNICALL ENGINE(getMaxSequenceLengthInBeats)(JNIEnv *env, jclass cls) { return MAX_SEQUENCE_BEATS; }
JNIEXPORT jint JNICALL ENGINE(numStepsPerBeat)(JNIEnv *env, jclass cls) { return STEPS_PER_BEAT; }
JNIEXPORT jdouble JNICALL ENGINE(numSequenceTicksPerBeat)(JNIEnv *env, jclass cls) { return TICKS_PER_BEAT; }
JNIEXPORT jint JNICALL ENGINE(getPreviewPlayerIndex)(JNIEnv *env, jobject thiz) { return preview_player(); }
JNIEXPORT jint JNICALL ENGINE(getStemPreviewPlayerIndex)(JNIEnv *env, jobject thiz) { return stem_preview_player(); }
/* The next project load mixes into the playing one when the live set is on and the clock runs
   (there is something playing to carry on). */
JNIEXPORT jboolean JNICALL ENGINE(willMixProjects)(JNIEnv *env, jobject thiz) { return E.liveSet && E.clockRunning ? JNI_TRUE : JNI_FALSE; }

/* ---- RLEngine: lifecycle and device ---- */

JNIEXPORT jboolean JNICALL ENGINE(initialize)(JNIEnv *env, jobject thiz, jobject context, jint bufferSize, jint sampleRate,
        jint numCols, jint numRows, jstring recordPath, jboolean recordGranted, jboolean fxEnabled,
        jboolean defaultEnabled, jboolean isPhone)
{
    rl_set_main_thread();
    rl_lock(env);
    E.bufferSize = bufferSize;
    E.sampleRate = sampleRate;
    g_num_cols = numCols > 0 ? (numCols < MAX_TRACKS ? numCols : MAX_TRACKS) : 8;
    g_num_rows = numRows > 0 ? numRows : 6;
    set_string(&E.recordPath, env, recordPath);
    E.recordGranted = recordGranted;
    E.fxEnabled = fxEnabled;
    E.isPhone = isPhone;
    E.audioDeviceEnabled = 1;
    for (int i = 0; i < MAX_TRACKS; i++) {
        memset(&tracks[i], 0, sizeof(Track));
        tracks[i].volume = 1.0f;
    }
    rl_players_reset();
    rl_sequences_reset();
    E.initialized = 1;
    rl_unlock();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(shutdown)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    /* the next engine starts from the defaults */
    free(E.recordPath);
    free(E.metronomeAccent);
    free(E.metronomeMain);
    free(E.fxFavorites);
    free(E.fxUI);
    free(E.recorderFile);
    memset(&E, 0, sizeof(E));
    E.tempo = 120.0;
    E.sampleRate = 44100;
    E.bufferSize = 512;
    E.masterVolume = 1.0f;
    rl_midi_reset();
    rl_unlock();
    /* the engine's registrations go with it */
    rl_clear_listeners(env);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL ENGINE(setTargetProduct)(JNIEnv *env, jobject thiz, jint product) { E.targetProduct = product; }
JNIEXPORT void JNICALL ENGINE(setAudioEngine)(JNIEnv *env, jobject thiz, jint engineId) { E.audioEngine = engineId; }
JNIEXPORT jint JNICALL ENGINE(getCurrentAudioEngine)(JNIEnv *env, jobject thiz) { return E.audioEngine; }
JNIEXPORT jint JNICALL ENGINE(getCurrentSampleRate)(JNIEnv *env, jobject thiz) { return E.sampleRate; }
JNIEXPORT jint JNICALL ENGINE(getCurrentBufferSize)(JNIEnv *env, jobject thiz) { return E.bufferSize; }
JNIEXPORT void JNICALL ENGINE(setAsyncAudio)(JNIEnv *env, jobject thiz, jboolean async) { E.asyncAudio = async; }
JNIEXPORT void JNICALL ENGINE(setAsyncWorkerBufferSizeFactor)(JNIEnv *env, jobject thiz, jfloat f) { E.asyncWorkerFactor = f; }
JNIEXPORT void JNICALL ENGINE(setAudioDeviceEnabled)(JNIEnv *env, jobject thiz, jboolean enabled) { E.audioDeviceEnabled = enabled; }
JNIEXPORT void JNICALL ENGINE(prepareForPackLoad)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    rl_players_stop_all(env);
    rl_unlock();
}

/* Called every display frame: moves the clock step and the players' progress on, then calls the
   time-synced listeners that have a new value. */
JNIEXPORT void JNICALL ENGINE(refreshAllListeners)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    if (E.clockRunning) {
        double beat = rl_clock_beat(env);
        int step = (int) floor(beat * STEPS_PER_BEAT);
        if (step != E.lastClockStep) {
            E.lastClockStep = step;
            rl_notify(TARGET_ENGINE, 0, E_MASTER_CLOCK_STEP, step);
        }
        rl_players_tick(env, beat);
        /* No audio: a track's meter shows the gain of the loudest player playing on it, times the
           track's volume (0 when muted). */
        for (int col = 0; col < g_num_cols; col++)
            rl_notify(TARGET_TRACK, col, T_VU_METER, tracks[col].mute ? 0.0 : tracks[col].volume * rl_track_play_level(col));
    }
    rl_unlock();
    if (!(*env)->ExceptionCheck(env))
        rl_flush_time_synced(env);
}

JNIEXPORT void JNICALL ENGINE(wakeTimeSyncedNotificationSenders)(JNIEnv *env, jobject thiz, jlongArray senders, jint count)
{
    rl_flush_time_synced(env);
}

/* ---- RLEngine: clock, tempo, metronome, quantize ---- */

JNIEXPORT jboolean JNICALL ENGINE(setClockState)(JNIEnv *env, jobject thiz, jint state)
{
    rl_lock(env);
    if (state != 0)
        start_clock(env);
    else
        stop_clock(env);
    rl_unlock();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL ENGINE(toggleClockPlayPause)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    if (E.clockRunning)
        stop_clock(env);
    else
        start_clock(env);
    jboolean running = E.clockRunning;
    rl_unlock();
    return running;
}

JNIEXPORT void JNICALL ENGINE(forceStopClock)(JNIEnv *env, jobject thiz, jboolean stopForRender)
{
    rl_lock(env);
    stop_clock(env);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setTempo)(JNIEnv *env, jobject thiz, jdouble tempo, jboolean sendSync)
{
    if (tempo <= 0)
        return;
    rl_lock(env);
    if (tempo != E.tempo) {
        if (E.clockRunning) {
            E.clockStartBeat = rl_clock_beat(env);
            E.clockStartMs = rl_now_ms(env);
        }
        E.tempo = tempo;
        rl_notify(TARGET_ENGINE, 0, E__TEMPO, tempo);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setMetronomeVolume)(JNIEnv *env, jobject thiz, jfloat v) { E.metronomeVolume = v; }
JNIEXPORT void JNICALL ENGINE(setMetronomeState)(JNIEnv *env, jobject thiz, jboolean on) { E.metronomeOn = on; }
JNIEXPORT void JNICALL ENGINE(setMetronomeFiles)(JNIEnv *env, jobject thiz, jstring accent, jstring main)
{
    rl_lock(env);
    set_string(&E.metronomeAccent, env, accent);
    set_string(&E.metronomeMain, env, main);
    rl_unlock();
}
JNIEXPORT void JNICALL ENGINE(setGlobalQuantize)(JNIEnv *env, jobject thiz, jfloat q) { E.globalQuantize = q; }
JNIEXPORT void JNICALL ENGINE(setGlobalDrumQuantize)(JNIEnv *env, jobject thiz, jfloat q) { E.globalDrumQuantize = q; }
JNIEXPORT void JNICALL ENGINE(setRoll)(JNIEnv *env, jobject thiz, jboolean enabled, jfloat factor) { E.rollOn = enabled; E.rollFactor = factor; }
JNIEXPORT void JNICALL ENGINE(setOneShotRetriggerMode)(JNIEnv *env, jobject thiz, jboolean retrigger) { E.oneShotRetrigger = retrigger; }
JNIEXPORT void JNICALL ENGINE(setMpcMode)(JNIEnv *env, jobject thiz, jboolean mpc) { E.mpcMode = mpc; }
JNIEXPORT void JNICALL ENGINE(setTimelineSnapInBeats)(JNIEnv *env, jobject thiz, jdouble beat) { E.timelineSnap = beat; }

/* ---- RLEngine: Ableton Link, play follow, live set ---- */

JNIEXPORT void JNICALL ENGINE(enableABLink)(JNIEnv *env, jobject thiz, jboolean enabled) { E.ablEnabled = enabled; }
JNIEXPORT void JNICALL ENGINE(enableABLinkStartStopSync)(JNIEnv *env, jobject thiz, jboolean enabled) { E.ablStartStopSync = enabled; }
JNIEXPORT void JNICALL ENGINE(setABLinkLatency)(JNIEnv *env, jobject thiz, jdouble latency) { E.ablLatency = latency; }
JNIEXPORT void JNICALL ENGINE(setABLinkQuantum)(JNIEnv *env, jobject thiz, jint quantum) { E.ablQuantum = quantum; }

JNIEXPORT jboolean JNICALL ENGINE(getPlayFollow)(JNIEnv *env, jobject thiz) { return E.playFollow; }
JNIEXPORT void JNICALL ENGINE(setPlayFollow)(JNIEnv *env, jobject thiz, jboolean enabled)
{
    rl_lock(env);
    if (E.playFollow != (enabled != 0)) {
        E.playFollow = enabled != 0;
        rl_notify(TARGET_ENGINE, 0, E_PLAYFOLLOW_ENABLED, E.playFollow);
    }
    rl_unlock();
}
/* The play-follow selection is the selected pad of the selected grid. */
static int selected_player(void)
{
    int grid = E.intParams[EI_GRID_SELECTION], pad = E.intParams[EI_PAD_SELECTION];
    return grid * g_num_cols * g_num_rows + pad;
}
JNIEXPORT jint JNICALL ENGINE(getPlayFollowSelectedPlayerState)(JNIEnv *env, jobject thiz)
{
    return rl_player_valid(selected_player()) ? rl_player_state(selected_player()) : PLAYER_FREE;
}
JNIEXPORT jint JNICALL ENGINE(getPlayFollowSelectedPlayerIndex)(JNIEnv *env, jobject thiz) { return selected_player(); }
JNIEXPORT void JNICALL ENGINE(enableLiveSet)(JNIEnv *env, jobject thiz, jboolean enabled) { E.liveSet = enabled; }

JNIEXPORT void JNICALL ENGINE(toggleSelectedSequencePlayState)(JNIEnv *env, jobject thiz, jboolean releaseRestartAfter)
{
    rl_lock(env);
    int p = selected_player();
    if (rl_player_valid(p)) {
        int state = rl_player_state(p);
        if (state == PLAYER_ON || state == PLAYER_WAITON)
            rl_player_set_state(p, PLAYER_OFF);
        else if (state != PLAYER_FREE)
            rl_player_start(env, p);
    }
    rl_unlock();
}

/* ---- RLEngine: settable parameters, mixer, FX ---- */

JNIEXPORT void JNICALL ENGINE(setIntParam)(JNIEnv *env, jobject thiz, jobject type, jint value)
{
    int param = rl_enum_ordinal(env, type);
    if (param < 0 || param >= EI_COUNT)
        return;
    rl_lock(env);
    if (E.intParams[param] != value) {
        E.intParams[param] = value;
        if (intParamListened[param] >= 0)
            rl_notify(TARGET_ENGINE, 0, intParamListened[param], value);
    }
    if (param == EI_INPUT_MONITORING)
        E.inputMonitoring = value;
    if (param == EI_PREFERRED_KEYBOARD_LAYOUT)
        E.preferredKeyboardLayout = value;
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setFloatParam)(JNIEnv *env, jobject thiz, jobject type, jfloat value)
{
    int param = rl_enum_ordinal(env, type);
    if (param < 0 || param >= EF_COUNT)
        return;
    rl_lock(env);
    if (E.floatParams[param] != value) {
        E.floatParams[param] = value;
        if (floatParamListened[param] >= 0)
            rl_notify(TARGET_ENGINE, 0, floatParamListened[param], value);
    }
    if (param == EF_MASTER_VOLUME)
        E.masterVolume = value;
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setInputMonitoring)(JNIEnv *env, jobject thiz, jint v) { E.inputMonitoring = v; E.intParams[EI_INPUT_MONITORING] = v; }
JNIEXPORT void JNICALL ENGINE(setPreferredKeyboardLayout)(JNIEnv *env, jobject thiz, jint v) { E.preferredKeyboardLayout = v; E.intParams[EI_PREFERRED_KEYBOARD_LAYOUT] = v; }
JNIEXPORT void JNICALL ENGINE(setMasterVolumeNormal)(JNIEnv *env, jobject thiz, jfloat v)
{
    rl_lock(env);
    if (E.masterVolume != v) {
        E.masterVolume = v;
        E.floatParams[EF_MASTER_VOLUME] = v;
        rl_notify(TARGET_ENGINE, 0, E__MASTER_VOLUME, v);
    }
    rl_unlock();
}
JNIEXPORT void JNICALL ENGINE(setHQRecording)(JNIEnv *env, jobject thiz, jboolean on) { E.hqRecording = on; }
JNIEXPORT void JNICALL ENGINE(setHQLimiter)(JNIEnv *env, jobject thiz, jboolean on) { E.hqLimiter = on; }
JNIEXPORT void JNICALL ENGINE(setLineState)(JNIEnv *env, jobject thiz, jint paramType, jboolean state, jint muteDirection)
{
    E.lineParam = paramType;
    E.lineOn = state;
    E.lineMuteDirection = muteDirection;
}

JNIEXPORT void JNICALL ENGINE(enableFx)(JNIEnv *env, jobject thiz, jboolean enabled)
{
    rl_lock(env);
    if (E.fxOn != (enabled != 0)) {
        E.fxOn = enabled != 0;
        rl_notify(TARGET_ENGINE, 0, E_FX_ENABLED, E.fxOn);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(selectFx)(JNIEnv *env, jobject thiz, jobject type)
{
    int fx = rl_enum_ordinal(env, type);
    if (fx < 0)
        return;
    rl_lock(env);
    if (E.fxType != fx) {
        E.fxType = fx;
        rl_notify(TARGET_ENGINE, 0, E__FX_SELECTION, fx);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setFxParam)(JNIEnv *env, jobject thiz, jfloat x, jfloat y)
{
    rl_lock(env);
    if (E.fxX != x) {
        E.fxX = x;
        rl_notify(TARGET_ENGINE, 0, E_FX_PARAM_X, x);
    }
    if (E.fxY != y) {
        E.fxY = y;
        rl_notify(TARGET_ENGINE, 0, E_FX_PARAM_Y, y);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setFxFavoriteList)(JNIEnv *env, jobject thiz, jintArray list)
{
    rl_lock(env);
    free(E.fxFavorites);
    E.fxFavorites = copy_int_array(env, list, &E.numFxFavorites);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(setFxUIList)(JNIEnv *env, jobject thiz, jintArray list)
{
    rl_lock(env);
    free(E.fxUI);
    E.fxUI = copy_int_array(env, list, &E.numFxUI);
    rl_unlock();
}

/* ---- RLEngine: recording ---- */

JNIEXPORT void JNICALL ENGINE(setRecordQuantizeValue)(JNIEnv *env, jobject thiz, jdouble v) { E.recordQuantize = v; }
JNIEXPORT void JNICALL ENGINE(enableRecordPrecount)(JNIEnv *env, jobject thiz, jboolean on) { E.recordPrecount = on; }
JNIEXPORT void JNICALL ENGINE(setRecordNumBeats)(JNIEnv *env, jobject thiz, jint n) { E.recordNumBeats = n; }
JNIEXPORT void JNICALL ENGINE(setRecordOverdubOn)(JNIEnv *env, jobject thiz, jboolean on) { E.recordOverdub = on; }
JNIEXPORT void JNICALL ENGINE(setRecordSequenceOverdub)(JNIEnv *env, jobject thiz, jboolean on) { E.recordSequenceOverdub = on; }
JNIEXPORT void JNICALL ENGINE(activateRecord)(JNIEnv *env, jobject thiz, jboolean on) { E.recordActivated = on; }
JNIEXPORT void JNICALL ENGINE(enablePadAudioRecord)(JNIEnv *env, jobject thiz, jboolean on) { E.padAudioRecord = on; }
JNIEXPORT void JNICALL ENGINE(resetPatternPlayer)(JNIEnv *env, jobject thiz) { }
JNIEXPORT void JNICALL ENGINE(setQuantizePatternPlayer)(JNIEnv *env, jobject thiz, jfloat q) { E.patternQuantize = q; }

int rl_record_num_beats(void) { return E.recordNumBeats; }

JNIEXPORT void JNICALL ENGINE(stopAnyRecordAndPlayBack)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    stop_clock(env);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(enableStemsExport)(JNIEnv *env, jobject thiz, jboolean on) { E.stemsExport = on; }
JNIEXPORT void JNICALL ENGINE(setStemsExportAudioFormat)(JNIEnv *env, jobject thiz, jint v) { E.stemsFormat = v; }
JNIEXPORT void JNICALL ENGINE(setStemsExportAudioSampleRate)(JNIEnv *env, jobject thiz, jint value, jint formatIndex)
{
    if (formatIndex >= 0 && formatIndex < 4)
        E.stemsSampleRate[formatIndex] = value;
}
JNIEXPORT void JNICALL ENGINE(setStemsExportAudioBitDepth)(JNIEnv *env, jobject thiz, jint value, jint formatIndex)
{
    if (formatIndex >= 0 && formatIndex < 4)
        E.stemsBitDepth[formatIndex] = value;
}
JNIEXPORT void JNICALL ENGINE(setStemsExportOGGAudioQuality)(JNIEnv *env, jobject thiz, jint v) { E.stemsOggQuality = v; }

/* Offline rendering: the song sequence's notes mixed from their pads' samples (each looped from
   its start offset for the note's length) at the tempo, into a 16-bit stereo WAV file at the
   engine's sample rate, whatever the file's extension. A thread renders it in twenty parts, telling
   SESSION_RENDERING_PROGRESS (0..1) after each and SESSION_RENDERING_STATE 0 at the end;
   stopRenderingCurrentSession stops it between parts and removes the file. */
typedef struct {
    char *file;
    SongNote *notes;
    int numNotes;
    float **samples;
    int64_t *sampleFrames;
    int *sampleRates;
    double tempo;
    int rate;
} Render;

static volatile int g_render_id = 0;

static void render_free(Render *r)
{
    for (int i = 0; i < r->numNotes; i++)
        free(r->samples[i]);
    free(r->samples);
    free(r->sampleFrames);
    free(r->sampleRates);
    free(r->notes);
    free(r->file);
    free(r);
}

static void *render_thread(void *arg)
{
    Render *r = arg;
    int id = g_render_id;
    double ticksPerFrame = r->tempo / 60.0 * TICKS_PER_BEAT / r->rate;
    int64_t endTick = 0;
    for (int i = 0; i < r->numNotes; i++)
        if (r->notes[i].step + r->notes[i].duration > endTick)
            endTick = r->notes[i].step + r->notes[i].duration;
    int64_t frames = (int64_t) ceil(endTick / ticksPerFrame);
    FILE *f = fopen(r->file, "wb");
    int ok = f != NULL;
    if (ok) {
        uint32_t dataBytes = (uint32_t) frames * 4, riffSize = 36 + dataBytes, fmtSize = 16, rate = r->rate,
                 byteRate = rate * 4;
        uint16_t pcm = 1, channels = 2, blockAlign = 4, bits = 16;
        fwrite("RIFF", 1, 4, f); fwrite(&riffSize, 4, 1, f); fwrite("WAVE", 1, 4, f);
        fwrite("fmt ", 1, 4, f); fwrite(&fmtSize, 4, 1, f); fwrite(&pcm, 2, 1, f); fwrite(&channels, 2, 1, f);
        fwrite(&rate, 4, 1, f); fwrite(&byteRate, 4, 1, f); fwrite(&blockAlign, 2, 1, f); fwrite(&bits, 2, 1, f);
        fwrite("data", 1, 4, f); fwrite(&dataBytes, 4, 1, f);
    }
    const int parts = 20;
    for (int part = 0; ok && part < parts; part++) {
        if (!E.rendering || id != g_render_id) {
            ok = 0;
            break;
        }
        int64_t from = frames * part / parts, to = frames * (part + 1) / parts;
        for (int64_t n = from; n < to; n++) {
            double tick = n * ticksPerFrame, mix = 0;
            for (int i = 0; i < r->numNotes; i++) {
                SongNote *x = &r->notes[i];
                if (r->sampleFrames[i] <= 0 || tick < x->step || tick >= x->step + x->duration)
                    continue;
                double seconds = (tick - x->step + x->offset) / TICKS_PER_BEAT * 60.0 / r->tempo;
                int64_t at = (int64_t) (seconds * r->sampleRates[i]) % r->sampleFrames[i];
                mix += r->samples[i][at];
            }
            mix = mix > 1 ? 1 : mix < -1 ? -1 : mix;
            int16_t v = (int16_t) lrint(mix * 32767);
            fwrite(&v, 2, 1, f);
            fwrite(&v, 2, 1, f);
        }
        rl_lock(NULL);
        rl_notify(TARGET_ENGINE, 0, E_SESSION_RENDERING_PROGRESS, (double) (part + 1) / parts);
        rl_unlock();
    }
    if (f != NULL)
        fclose(f);
    if (!ok) {
        remove(r->file);
    } else {
        rl_lock(NULL);
        if (id == g_render_id) {
            E.rendering = 0;
            rl_notify(TARGET_ENGINE, 0, E_SESSION_RENDERING_STATE, 0);
        }
        rl_unlock();
    }
    render_free(r);
    return NULL;
}

JNIEXPORT void JNICALL ENGINE(startRenderingCurrentSession)(JNIEnv *env, jobject thiz, jstring fileName)
{
    if (fileName == NULL)
        return;
    Render *r = calloc(1, sizeof(Render));
    const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
    r->file = strdup(name);
    (*env)->ReleaseStringUTFChars(env, fileName, name);
    rl_lock(env);
    r->numNotes = rl_song_notes(&r->notes);
    r->samples = calloc(r->numNotes + 1, sizeof(float *));
    r->sampleFrames = calloc(r->numNotes + 1, sizeof(int64_t));
    r->sampleRates = calloc(r->numNotes + 1, sizeof(int));
    for (int i = 0; i < r->numNotes; i++) {
        char *path = rl_player_sample_path(r->notes[i].row);
        WavInfo info;
        r->sampleFrames[i] = rl_wav_read_mono(path, &info, &r->samples[i]);
        r->sampleRates[i] = info.sampleRate;
        free(path);
    }
    r->tempo = E.tempo > 0 ? E.tempo : 120;
    r->rate = E.sampleRate > 0 ? E.sampleRate : 44100;
    E.rendering = 1;
    g_render_id++;
    rl_notify(TARGET_ENGINE, 0, E_SESSION_RENDERING_STATE, 1);
    rl_notify(TARGET_ENGINE, 0, E_SESSION_RENDERING_PROGRESS, 0);
    rl_unlock();
    pthread_t thread;
    if (pthread_create(&thread, NULL, render_thread, r) == 0)
        pthread_detach(thread);
    else
        render_free(r);
}

JNIEXPORT void JNICALL ENGINE(stopRenderingCurrentSession)(JNIEnv *env, jobject thiz) { E.rendering = 0; }

/* ---- RLEngine: song loop ---- */

JNIEXPORT void JNICALL ENGINE(setSongLoopIn)(JNIEnv *env, jobject thiz, jfloat beat) { E.songLoopIn = beat; }
JNIEXPORT void JNICALL ENGINE(setSongLoopOut)(JNIEnv *env, jobject thiz, jfloat beat) { E.songLoopOut = beat; }
JNIEXPORT void JNICALL ENGINE(moveSongLoop)(JNIEnv *env, jobject thiz, jfloat beat)
{
    E.songLoopIn += beat;
    E.songLoopOut += beat;
}
JNIEXPORT void JNICALL ENGINE(toggleSongLoop)(JNIEnv *env, jobject thiz) { E.songLoopOn = !E.songLoopOn; }
JNIEXPORT void JNICALL ENGINE(resetOutOfBoundError)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    if (E.songOutOfBounds) {
        E.songOutOfBounds = 0;
        rl_notify(TARGET_ENGINE, 0, E_SONG_OUTOFBOUNDS_ERROR, 0);
    }
    rl_unlock();
}

/* ---- RLTrack: one per column ---- */

static Track *track_at(int col)
{
    return col >= 0 && col < g_num_cols ? &tracks[col] : NULL;
}

JNIEXPORT void JNICALL TRACK(setParam)(JNIEnv *env, jobject thiz, jint col, jobject param, jfloat value)
{
    int p = rl_enum_ordinal(env, param);
    rl_lock(env);
    Track *t = track_at(col);
    if (t != NULL) {
        float *field = NULL;
        int listened = -1;
        switch (p) {
        case TS_VOLUME_VALUE: field = &t->volume; listened = T_VOLUME; break;
        case TS_FILTER_VALUE: field = &t->filter; listened = T_FILTER; break;
        case TS_EQ_L: field = &t->eqLow; listened = T_EQ_LOW; break;
        case TS_EQ_M: field = &t->eqMid; listened = T_EQ_MID; break;
        case TS_EQ_H: field = &t->eqHigh; listened = T_EQ_HIGH; break;
        case TS_COLOR_ID: t->colorId = (int) value; break;
        case TS_MUTE:
            if (t->mute != (value > 0.5f)) {
                t->mute = value > 0.5f;
                rl_notify(TARGET_TRACK, col, T_MUTE_ENABLED, t->mute);
            }
            break;
        }
        if (field != NULL && *field != value) {
            *field = value;
            rl_notify(TARGET_TRACK, col, listened, value);
        }
    }
    rl_unlock();
}

JNIEXPORT void JNICALL TRACK(setRoll)(JNIEnv *env, jobject thiz, jint col, jboolean enable, jfloat rate)
{
    Track *t = track_at(col);
    if (t != NULL) {
        t->rollOn = enable;
        t->rollRate = rate;
    }
}

JNIEXPORT void JNICALL TRACK(enableFx)(JNIEnv *env, jobject thiz, jint col, jboolean on)
{
    rl_lock(env);
    Track *t = track_at(col);
    if (t != NULL && t->fxOn != (on != 0)) {
        t->fxOn = on != 0;
        rl_notify(TARGET_TRACK, col, T_FX_ENABLED, t->fxOn);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL TRACK(selectFx)(JNIEnv *env, jobject thiz, jint col, jobject type)
{
    int fx = rl_enum_ordinal(env, type);
    rl_lock(env);
    Track *t = track_at(col);
    if (t != NULL && fx >= 0 && t->fxType != fx) {
        t->fxType = fx;
        rl_notify(TARGET_TRACK, col, T__FX_SELECTION, fx);
    }
    rl_unlock();
}

JNIEXPORT void JNICALL TRACK(setFxParam)(JNIEnv *env, jobject thiz, jint col, jfloat x, jfloat y)
{
    rl_lock(env);
    Track *t = track_at(col);
    if (t != NULL && (t->fxX != x || t->fxY != y)) {
        t->fxX = x;
        t->fxY = y;
        float xy[2] = { x, y };
        rl_notify_array(TARGET_TRACK, col, T_FX_PARAM, xy, 2);
    }
    rl_unlock();
}

/* ---- RLRecorder: master recording; only WAV can be written (no encoder), as silence ---- */

JNIEXPORT jint JNICALL RECORDER(startRecording)(JNIEnv *env, jobject thiz, jstring fileName)
{
    const int NO_ERROR = 0, CANNOT_CREATE_FILE = 1, CANNOT_CREATE_ENCODER = 2;
    char *path = copy_string(env, fileName);
    if (path == NULL)
        return CANNOT_CREATE_FILE;
    size_t n = strlen(path);
    if (n < 4 || strcasecmp(path + n - 4, ".wav") != 0) {
        free(path);
        return CANNOT_CREATE_ENCODER;
    }
    FILE *f = fopen(path, "wb");
    if (f == NULL) {
        free(path);
        return CANNOT_CREATE_FILE;
    }
    fclose(f);
    rl_lock(env);
    free(E.recorderFile);
    E.recorderFile = path;
    E.recorderOn = 1;
    E.recorderStartMs = rl_now_ms(env);
    rl_notify(TARGET_RECORDER, 0, R_STATE, 1);
    rl_unlock();
    return NO_ERROR;
}

JNIEXPORT void JNICALL RECORDER(stopRecording)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    if (E.recorderOn) {
        E.recorderOn = 0;
        write_silent_wav(E.recorderFile, (rl_now_ms(env) - E.recorderStartMs) / 1000.0);
        rl_notify(TARGET_RECORDER, 0, R_STATE, 0);
    }
    rl_unlock();
}

/* ---- StandInEngineSettings: reads back the settings the app handed to the engine (tests) ---- */

#define SETTINGS(name) Java_com_evlevan_common_nativeInterface_StandInEngineSettings_##name

JNIEXPORT jint JNICALL SETTINGS(get)(JNIEnv *env, jclass cls, jstring jname, jint formatIndex)
{
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    int i = formatIndex >= 0 && formatIndex < 4 ? formatIndex : 0;
    jint v = strcmp(name, "hqRecording") == 0 ? E.hqRecording
           : strcmp(name, "oneShotRetrigger") == 0 ? E.oneShotRetrigger
           : strcmp(name, "ablQuantum") == 0 ? E.ablQuantum
           : strcmp(name, "liveSet") == 0 ? E.liveSet
           : strcmp(name, "stemsExport") == 0 ? E.stemsExport
           : strcmp(name, "stemsFormat") == 0 ? E.stemsFormat
           : strcmp(name, "stemsSampleRate") == 0 ? E.stemsSampleRate[i]
           : strcmp(name, "stemsBitDepth") == 0 ? E.stemsBitDepth[i]
           : strcmp(name, "stemsOggQuality") == 0 ? E.stemsOggQuality
           : strcmp(name, "metronomeFiles") == 0 ? (E.metronomeAccent && E.metronomeMain) : -1;
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return v;
}
