/*
 * Stand-in for the app's native audio engine ("native-lib"): no audio is played or recorded.
 *
 * The real engine is a whole audio engine bound to a device and cannot be had. This library keeps
 * the state the Java side (com.evlevan.common.nativeInterface.*) sets and reads back -- engine
 * settings, clock and tempo, pad/player and track parameters and states, FX, record flags,
 * sequences and their notes, MIDI devices, learning and mappings -- and calls the Java listeners
 * registered through NotificationCenter when that state changes. MIDI devices are stand-ins too:
 * tests connect them and send their messages (StandInMidiDevice, midi.c). Sample lengths and waveform peaks are read
 * from the user's file when it is a plain PCM (or float) WAV file; other formats fail, as on a
 * device without a decoder.
 *
 * Shared declarations of the stand-in's files.
 */
#ifndef RL_STUB_H
#define RL_STUB_H

#include <jni.h>
#include <stdint.h>

/* Enum ordinals of the Java side. Each list mirrors a Java enum in the same order. */
/* RLEngine.ListenableParam */
enum { E_MASTER_VU_METER, E_MASTER_CLOCK_STEP, E_MASTER_CLOCK_STATE, E_RECORD_COUNTDOWN_BEAT_NORMAL, E__TEMPO, E_FX_ENABLED, E_FX_PARAM_DEPRECATED, E_ABL_PEERS_NUMBER, E__SNAP_EDIT_BEAT, E_PLAYFOLLOW_SELECTION, E_PLAYFOLLOW_FUTURE_SELECTION, E_PLAYFOLLOW_SELECTION_DENIED, E_PLAYFOLLOW_PLAYING, E_PLAYFOLLOW_LOOPING, E_PLAYFOLLOW_ENABLED, E_RECORD_UNDO_POSSIBLE, E__RECORD_FOLLOW_NEXT, E_SESSION_RENDERING_STATE, E_SESSION_RENDERING_PROGRESS, E_SONG_EDIT_UNDO_POSSIBLE, E_SONG_EDIT_REDO_POSSIBLE, E_SONG_OUTOFBOUNDS_ERROR, E__PAD_SELECTION, E__GRID_SELECTION, E__FX_SELECTION, E__SELECTED_FX_CHANNEL, E_FX_PARAM_X, E_FX_PARAM_Y, E__SCALE_TYPE, E__SCALE_KEY, E__SESSION_LAYOUT, E__RECORD_MODE, E__RECORD_ARMED, E__DRUM_KEYBOARD_LAYOUT, E_MIDI_DEVICE_ID_CONNECT, E_WAVEFORM_READY, E_MASTER_VU_METER_STEREO, E_MIDI_MAPPING_CHANGED, E__PROJECT_LIST_OPEN, E__PROJECT_LOAD, E__PROJECT_LIST_SELECT, E__MASTER_VOLUME, E__LIVESET_PREVIOUS, E__LIVESET_NEXT, E__LIVESET_STOP, E_INPUT_VU_METER_STEREO, E__INPUT_VOLUME, E__AUDIOBUS_INPUT_CONNECTED, E__INPUT_TYPE_SELECTED, E__SC_NUM_INPUT_PAIRS, E__SC_INPUT_PAIR_SELECTED, E_FX_PARAMS_COMBINED, E__TARGET_KEY, E__TARGET_SCALE, E__KEY_MATCH, E__PACK_KEY, E__PACK_SCALE, E__MUTE_MASTER, E__FX_BIFILTER, E__FX_BIFILTER_HZ, E__RECORD_VELOCITY, E__DRUM_REPEAT_IN_BEATS, E_COUNT };
/* RLEngine.SettableFloatParam */
enum { EF_SNAP_EDIT_BEAT, EF_MASTER_VOLUME, EF_INPUT_VOLUME, EF_FX_BIFILTER_VALUE, EF_RECORD_VELOCITY, EF_DRUM_REPEAT_IN_BEATS, EF_COUNT };
/* RLEngine.SettableIntParam */
enum { EI_PAD_SELECTION, EI_GRID_SELECTION, EI_FX_SELECTION, EI_SELECTED_FX_CHANNEL, EI_SCALE_TYPE, EI_SCALE_KEY, EI_SESSION_LAYOUT, EI_RECORD_MODE, EI_RECORD_ARMED, EI_DRUM_KEYBOARD_LAYOUT, EI_PROJECT_LIST_OPENED, EI_PREFERRED_FX_LAYOUT, EI_PREFERRED_MIXER_LAYOUT, EI_PREFERRED_KEYBOARD_LAYOUT, EI_INPUT_MONITORING, EI_INPUT_TYPE_SELECT, EI_SC_SELECT_INPUT_PAIR, EI_TARGET_KEY, EI_TARGET_SCALE, EI_KEY_MATCH, EI_PACK_KEY, EI_PACK_SCALE, EI_COUNT };
/* RLPlayer.ListenableParam */
enum { P_PROGRESS_STEP, P_PROGRESS_PERCENT, P_STATE, P__START, P__END, P__ATTACK, P__DECAY, P__SUSTAIN, P__RELEASE, P__BPM, P__REVERSE, P__PAN, P__QUANTIZE, P__REPEAT, P__GAIN, P__BEATS, P__PITCH, P__SMP_LOADED, P__PLAY_MODE, P__LINK_LAUNCHER, P__LINK_IDX, P__SHOCK_IDX, P__REPLAY_QUANTIZE, P__DURATION, P__CUT_START, P__CUT_END, P__CUT_BEATS_FLOAT, P__BIFILTER, P__PAD_FADE_IN, P__PAD_FADE_OUT, P__PAD_FADE_IN_EFFECTIVE, P__PAD_FADE_OUT_EFFECTIVE, P__SEEK_IN_PROGRESS, P__PROGRESS_BEATS, P__RECORD_PRECOUNT_BEAT, P__SMP_UPDATED, P__NOTEITEM_SUBSET_UPDATED, P__HAS_GHOST_NOTES, P__SEQUENCE_UNDO_POSSIBLE, P__SEQUENCE_REDO_POSSIBLE, P__CREATE_ROLLING_SEQUENCE, P__DELETE_ROLLING_SEQUENCE, P_COUNT };
/* RLPlayer.SettableFloatParameter */
enum { PF_GAIN, PF_PAN, PF_QUANTIZE, PF_REPEAT, PF_START, PF_END, PF_ATTACK, PF_DECAY, PF_SUSTAIN, PF_RELEASE, PF_BPM, PF_REPLAY_QUANTIZE, PF_CUT_START, PF_CUT_END, PF_BEATS_FLOAT, PF_BIFILTER, PF_PAD_FADE_IN, PF_PAD_FADE_OUT, PF_COUNT };
/* RLPlayer.SettableIntParameter */
enum { PI_REVERSE, PI_PLAY_MODE, PI_BEATS, PI_PITCH, PI_LINK_LAUNCHER, PI_LINK_IDX, PI_SHOCK_IDX, PI_KEY, PI_SCALE, PI_SOURCE_KEY, PI_SOURCE_SCALE, PI_APPLY_SEQUENCE_QUANTIZE, PI_UNDO_SEQUENCE, PI_REDO_SEQUENCE, PI_SAVE_ROLLING_SEQUENCE, PI_DISCARD_ROLLING_SEQUENCE, PI_COUNT };
/* RLTrack.ListenableParam */
enum { T_VU_METER, T_FILTER, T_VOLUME, T_MUTE_ENABLED, T_FX_ENABLED, T_FX_PARAM, T_EQ_LOW, T_EQ_MID, T_EQ_HIGH, T__FX_SELECTION, T_COUNT };
/* RLTrack.SettableParam */
enum { TS_VOLUME_VALUE, TS_FILTER_VALUE, TS_MUTE, TS_EQ_L, TS_EQ_M, TS_EQ_H, TS_COLOR_ID, TS_COUNT };
/* RLRecorder.ListenableParam */
enum { R_STATE, R_MASTER_RECORDING_DURATION, R_BUFFER_READY, R_GET_FREE_BUFFER, R_COUNT };
/* RLSongTracks.ListenableParam */
enum { S_CONTROLLED_BY_TIMELINE, S_COUNT };
/* RLEngine.Fx_Type */
enum { FX_NONE, FX_DELAY, FX_FILTER, FX_FLANGER, FX_REVERB, FX_PING_PONG_DELAY, FX_WHOOSH, FX_CHORUS, FX_PHASER, FX_WAVESHAPER, FX_DUSTY_LP, FX_BAND_CRUSHER, FX_ANALOG_LP, FX_ANALOG_LPv2, FX_HAUNTED_FLANGER, FX_DREAM_COMB, FX_DISCO_VAPOR, FX_AUTOPAN, FX_DISTORTION, FX_REVERB_DEFAULT, FX_WOBBLEIZER, FX_BIFILTER, FX_BITCRUSHER, FX_TAPELOFI, FX_SURGEPHASER, FX_VINTAGE_CHORUS, FX_CLASSIC_CHORUS, FX_DUB_DELAY, FX_AUTOGATE, FX_ROLL, FX_LIMITER, FX_COUNT };

/* NotificationCenter.TargetType */
enum { TARGET_ENGINE, TARGET_TRACK, TARGET_PLAYER, TARGET_RECORDER, TARGET_SONG_TRACK };

/* RLPlayer player states */
enum { PLAYER_FREE = -1, PLAYER_OFF = 0, PLAYER_WAITOFF = 1, PLAYER_ON = 2, PLAYER_WAITON = 3,
       PLAYER_RECORD_WAITON = 4, PLAYER_RECORD_ON = 5, PLAYER_RECORD_WAITOFF = 6 };

#define TICKS_PER_BEAT 500.0
#define STEPS_PER_BEAT 8
#define MAX_SEQUENCE_BEATS 256.0f

/* ---- lock and notification queue (notify.c) ---- */
/* Every native takes the engine lock; listener calls are queued while it is held and made when the
   outermost native releases it: at once on the main thread, else at the next native call or
   display frame (refreshAllListeners) on the main thread. */
void rl_lock(JNIEnv *env);
/* The thread that initialises the engine (the app's main thread): listeners are called on it. */
void rl_set_main_thread(void);
void rl_unlock(void);
/* Queues a value for the listeners of (target, index, param); each listener receives it in the
   type of its own signature (F, I, D or Z). Time-synced listeners keep it for the next refresh. */
void rl_notify(int target, int index, int param, double value);
/* Queues a float array for listeners with the "([FI)V" signature (array and its length). */
void rl_notify_array(int target, int index, int param, const float *values, int count);
/* Calls the time-synced listeners that have a value waiting. Needs the lock not held. */
void rl_flush_time_synced(JNIEnv *env);
/* Whether a listener of (target, index, param) is registered (the lock held). */
int rl_has_listener(int target, int index, int param);
void rl_clear_listeners(JNIEnv *env);
int rl_enum_ordinal(JNIEnv *env, jobject enumValue);
/* android.os.SystemClock.uptimeMillis(), the app's clock (Robolectric's under tests). */
double rl_now_ms(JNIEnv *env);

/* ---- engine (engine.c) ---- */
extern int g_num_cols, g_num_rows;
int rl_num_grid_players(void);      /* numCols * numRows * 3 */
int rl_num_players(void);           /* all player slots, previews and transient players included */
int rl_song_sequence_player(void);
double rl_tempo(void);
int rl_clock_running(void);
double rl_clock_beat(JNIEnv *env);   /* beats since the clock started */
void rl_start_clock_if_stopped(JNIEnv *env);
double rl_record_quantize(void);
double rl_drum_quantize(void);
double rl_global_quantize(void);
int rl_one_shot_retrigger(void);
int rl_record_num_beats(void);
/* Writes a silent 16-bit stereo WAV file: what a recording gives when the input is silent. */
void rl_write_silent_wav(const char *path, double seconds);

/* ---- MIDI (midi.c) ---- */
/* Clears the engine's MIDI state (learning, mappings) at shutdown; devices stay connected. */
void rl_midi_reset(void);

/* ---- players (player.c) ---- */
void rl_players_reset(void);
int rl_player_valid(int idx);
int rl_player_state(int idx);
void rl_player_set_state(int idx, int state);
void rl_player_start(JNIEnv *env, int idx);
/* What RLPlayer.setPressedState does (the lock held), by the player's play mode: see player.c. */
void rl_player_pressed(JNIEnv *env, int idx, int pressed);
void rl_players_stop_all(JNIEnv *env);
void rl_players_tick(JNIEnv *env, double clockBeat);
double rl_player_length_beats(int idx);
/* The gain of the loudest player playing (ON) on the track (the one set by setTrackIdx, else its
   column), 0 when none plays. */
double rl_track_play_level(int col);
void rl_player_set_sequence_loaded(int idx, int loaded, double beats);
/* Sets the player's beats (BEATS_FLOAT), telling the _CUT_BEATS_FLOAT listeners. */
void rl_player_beats_changed(int idx, double beats);

/* WAV files (player.c) */
typedef struct {
    int format;            /* 1 PCM integer, 3 IEEE float */
    int channels;
    int sampleRate;
    int bits;
    long dataOffset;
    long dataBytes;
    int64_t frames;
} WavInfo;
int rl_wav_open(const char *path, WavInfo *info);
/* Peak (0..1, all channels) of each of numPeaks equal slices of the file; returns numPeaks or 0. */
int rl_wav_peaks(const char *path, const WavInfo *info, float *out, int numPeaks);

/* Reads a WAV file's samples, channels mixed to mono (-1..1); returns the frame count (0: none). */
int64_t rl_wav_read_mono(const char *path, WavInfo *info, float **out);
/* The path of the sample loaded in a player, as a copy to free (NULL: none). */
char *rl_player_sample_path(int idx);

/* ---- sequences (sequence.c) ---- */
/* A note of the song sequence: the player it triggers, its start, length and start offset in ticks. */
typedef struct { int row, step, duration, offset; } SongNote;
/* Copies the song sequence's notes into a new array (to free); returns their count. */
int rl_song_notes(SongNote **out);
void rl_sequences_reset(void);
int rl_sequence_loaded(int idx);
/* Gives a player an empty sequence if it has none (the player's state is left as it is). */
void rl_sequence_ensure(int idx, double beats);
double rl_sequence_length(int idx);
void rl_sequence_player_param(JNIEnv *env, int idx, int intParam, int value);
void rl_sequence_range(int idx, int op, float startBeat, float endBeat);
/* A pad (row) played live onto the sequence of player idx, beat from its start: a note, or a ghost
   note (ghost != 0) kept until the rolling sequence is saved or discarded. */
void rl_sequence_played_note(int idx, int row, double beat, int ghost);
enum { RANGE_CLEAR, RANGE_CROP, RANGE_DELETE, RANGE_DUPLICATE };

#endif
