/*
 * Stand-in for the app's native audio engine ("native-lib"), no audio: see stub.h.
 *
 * MIDI: the devices (a MIDI device is hardware: here a stand-in that a test connects, disconnects
 * and sends messages through, com.evlevan.common.nativeInterface.StandInMidiDevice), the
 * RLEngine MIDI natives, MIDI learning and the device mappings.
 *
 * Devices: each connection has an identifier (MidiDeviceInfo.deviceIdentifier) and an int id, the
 * value sent to the MIDI_DEVICE_ID_CONNECT listeners and taken by getMidiDeviceInfo. A device is
 * reported when it connects or disconnects once MIDI is started (delayedMidiInit), and the devices
 * already connected are reported then. A connected device is enabled and has no mapping: its
 * messages do nothing until the app loads a mapping for it (loadMappingFileFor with a file; an
 * empty file name takes the mapping away).
 *
 * Learnables: one family, "Pads", with a section per grid ("Loops", "Drums", "Sequences") and a
 * learnable per pad, identifier "pad/<grid>/<col>/<row>" (grid as PackController.GRID_*_TYPE),
 * listed row by row. A note or control change learned for a pad presses the pad's player on
 * note-on (or a control value of 64 and more) and releases it on note-off (or a lower value), as
 * RLPlayer.setPressedState does.
 *
 * Learning: startLearning(id) waits for the next note-on or control change of an enabled device
 * that has a mapping (the device given to startDeviceMappingForLearning, when one is) and puts it
 * in that device's mapping for the learnable, taking it from any other learnable; the message does
 * nothing else. finishDeviceMappingForLearning writes the mapping of the device being mapped to
 * its mapping file.
 *
 * Mapping files are this stand-in's own text format: a first line "RLMAP-STANDIN 1", then one line
 * per learned message: "<learnable identifier> <note|cc> <channel 0-15> <number 0-127>". Other
 * files (the real engine's mappings) load as an empty mapping.
 */
#include "stub.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ENGINE(name) Java_com_evlevan_common_nativeInterface_RLEngine_##name
#define DEVICE(name) Java_com_evlevan_common_nativeInterface_StandInMidiDevice_##name
#define MAX_DEVICES 32
#define NUM_GRIDS 3
#define FILE_MAGIC "RLMAP-STANDIN 1"
#define FAMILY_PADS "Pads"

enum { MSG_NOTE, MSG_CC };
static const char *const msgNames[] = { "note", "cc" };
static const char *const sectionNames[NUM_GRIDS] = { "Loops", "Drums", "Sequences" };

typedef struct {
    char *learnable;
    int kind, channel, number;
} Entry;

typedef struct {
    int id, connected, enabled;
    char *name, *identifier;
    int hasMapping;
    char *mappingPath;      /* NULL when the mapping has no file */
    Entry *entries;
    int numEntries;
} Device;

static Device devices[MAX_DEVICES];
static int numDevices = 0;
static int midiStarted = 0;
static char *learningId = NULL;       /* learnable waiting for a message */
static char *mappingDevice = NULL;    /* identifier given to startDeviceMappingForLearning */
static char **modified = NULL;        /* learnables changed since the last retrieve */
static int numModified = 0;

static char *copy_string(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static Device *find_device(const char *identifier)
{
    for (int i = 0; identifier != NULL && i < numDevices; i++)
        if (strcmp(devices[i].identifier, identifier) == 0)
            return &devices[i];
    return NULL;
}

static Device *find_device_jstring(JNIEnv *env, jstring identifier)
{
    char *s = copy_string(env, identifier);
    Device *d = find_device(s);
    free(s);
    return d;
}

/* ---- learnables ---- */

/* The player of a pad learnable, or -1. */
static int pad_player(const char *learnable)
{
    int grid, col, row;
    char end;
    if (sscanf(learnable, "pad/%d/%d/%d%c", &grid, &col, &row, &end) != 3)
        return -1;
    if (grid < 0 || grid >= NUM_GRIDS || col < 0 || col >= g_num_cols || row < 0 || row >= g_num_rows)
        return -1;
    return grid * g_num_cols * g_num_rows + row * g_num_cols + col;
}

static void pad_name(char *out, size_t size, int col, int row)
{
    snprintf(out, size, "Pad %d-%d", col + 1, row + 1);
}

static int section_grid(JNIEnv *env, jstring section, jstring family)
{
    char *f = copy_string(env, family), *s = copy_string(env, section);
    int grid = -1;
    for (int g = 0; f != NULL && s != NULL && strcmp(f, FAMILY_PADS) == 0 && g < NUM_GRIDS; g++)
        if (strcmp(s, sectionNames[g]) == 0)
            grid = g;
    free(f);
    free(s);
    return grid;
}

/* The entry learned for a learnable: in the device being mapped, else in the first connected
   device that has one. */
static Entry *learned_entry(const char *learnable)
{
    Device *only = find_device(mappingDevice);
    for (int i = 0; i < numDevices; i++) {
        Device *d = &devices[i];
        if (only != NULL ? d != only : !d->connected)
            continue;
        for (int e = 0; e < d->numEntries; e++)
            if (strcmp(d->entries[e].learnable, learnable) == 0)
                return &d->entries[e];
    }
    return NULL;
}

static jobject new_learnable(JNIEnv *env, jclass cls, jmethodID init, const char *identifier, const char *name)
{
    char message[64] = "";
    Entry *e = learned_entry(identifier);
    if (e != NULL)
        snprintf(message, sizeof(message), "%s %d (ch. %d)", e->kind == MSG_NOTE ? "Note" : "CC", e->number, e->channel + 1);
    jstring jid = (*env)->NewStringUTF(env, identifier);
    jstring jname = (*env)->NewStringUTF(env, name);
    jstring jmessage = (*env)->NewStringUTF(env, message);
    jobject learnable = (*env)->NewObject(env, cls, init, jid, jname, jmessage);
    (*env)->DeleteLocalRef(env, jid);
    (*env)->DeleteLocalRef(env, jname);
    (*env)->DeleteLocalRef(env, jmessage);
    return learnable;
}

/* MidiLearnable[] of the given identifiers (names from the identifiers). */
static jobjectArray learnable_array(JNIEnv *env, char **ids, int count)
{
    jclass cls = (*env)->FindClass(env, "com/evlevan/common/objects/MidiLearnable");
    if (cls == NULL)
        return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobjectArray array = init ? (*env)->NewObjectArray(env, count, cls, NULL) : NULL;
    for (int i = 0; array != NULL && i < count; i++) {
        int grid, col, row;
        char name[64];
        if (sscanf(ids[i], "pad/%d/%d/%d", &grid, &col, &row) == 3)
            pad_name(name, sizeof(name), col, row);
        else
            snprintf(name, sizeof(name), "%s", ids[i]);
        jobject learnable = new_learnable(env, cls, init, ids[i], name);
        (*env)->SetObjectArrayElement(env, array, i, learnable);
        (*env)->DeleteLocalRef(env, learnable);
    }
    (*env)->DeleteLocalRef(env, cls);
    return array;
}

static void mark_modified(const char *learnable)
{
    for (int i = 0; i < numModified; i++)
        if (strcmp(modified[i], learnable) == 0)
            return;
    modified = realloc(modified, sizeof(char *) * (numModified + 1));
    modified[numModified++] = strdup(learnable);
}

/* ---- mappings ---- */

static void remove_entry(Device *d, int e)
{
    free(d->entries[e].learnable);
    d->entries[e] = d->entries[--d->numEntries];
}

static void clear_mapping(Device *d)
{
    while (d->numEntries > 0)
        remove_entry(d, d->numEntries - 1);
    free(d->entries);
    d->entries = NULL;
    free(d->mappingPath);
    d->mappingPath = NULL;
    d->hasMapping = 0;
}

static void add_entry(Device *d, const char *learnable, int kind, int channel, int number)
{
    d->entries = realloc(d->entries, sizeof(Entry) * (d->numEntries + 1));
    Entry *e = &d->entries[d->numEntries++];
    e->learnable = strdup(learnable);
    e->kind = kind;
    e->channel = channel;
    e->number = number;
}

static void read_mapping(Device *d, const char *path)
{
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return;
    char line[512], learnable[256], kind[8];
    int channel, number;
    if (fgets(line, sizeof(line), f) != NULL && strncmp(line, FILE_MAGIC, strlen(FILE_MAGIC)) == 0) {
        while (fgets(line, sizeof(line), f) != NULL) {
            if (sscanf(line, "%255s %7s %d %d", learnable, kind, &channel, &number) != 4)
                continue;
            int k = strcmp(kind, msgNames[MSG_NOTE]) == 0 ? MSG_NOTE : strcmp(kind, msgNames[MSG_CC]) == 0 ? MSG_CC : -1;
            if (k >= 0)
                add_entry(d, learnable, k, channel, number);
        }
    }
    fclose(f);
}

static void write_mapping(Device *d)
{
    if (d->mappingPath == NULL)
        return;
    FILE *f = fopen(d->mappingPath, "w");
    if (f == NULL)
        return;
    fprintf(f, "%s\n", FILE_MAGIC);
    for (int e = 0; e < d->numEntries; e++)
        fprintf(f, "%s %s %d %d\n", d->entries[e].learnable, msgNames[d->entries[e].kind], d->entries[e].channel, d->entries[e].number);
    fclose(f);
}

/* Maps the message to the learnable in the device's mapping, taking it from any other learnable,
   and tells the MIDI_MAPPING_CHANGED listeners (with the device's id). */
static void learn(Device *d, const char *learnable, int kind, int channel, int number)
{
    for (int e = d->numEntries - 1; e >= 0; e--) {
        Entry *x = &d->entries[e];
        if (strcmp(x->learnable, learnable) == 0 || (x->kind == kind && x->channel == channel && x->number == number)) {
            mark_modified(x->learnable);
            remove_entry(d, e);
        }
    }
    add_entry(d, learnable, kind, channel, number);
    mark_modified(learnable);
    rl_notify(TARGET_ENGINE, 0, E_MIDI_MAPPING_CHANGED, d->id);
}

/* A mapped message acts on its learnable. */
static void act(JNIEnv *env, const char *learnable, int pressed)
{
    int player = pad_player(learnable);
    if (player >= 0)
        rl_player_pressed(env, player, pressed);
}

/* ---- engine lifecycle (engine.c) ---- */

/* The engine's MIDI state goes with the engine; the devices stay connected. */
void rl_midi_reset(void)
{
    for (int i = 0; i < numDevices; i++) {
        clear_mapping(&devices[i]);
        devices[i].enabled = 1;
    }
    free(learningId);
    learningId = NULL;
    free(mappingDevice);
    mappingDevice = NULL;
    for (int i = 0; i < numModified; i++)
        free(modified[i]);
    free(modified);
    modified = NULL;
    numModified = 0;
    midiStarted = 0;
}

/* ---- RLEngine: devices ---- */

JNIEXPORT void JNICALL ENGINE(delayedMidiInit)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    if (!midiStarted) {
        midiStarted = 1;
        for (int i = 0; i < numDevices; i++)
            if (devices[i].connected)
                rl_notify(TARGET_ENGINE, 0, E_MIDI_DEVICE_ID_CONNECT, devices[i].id);
    }
    rl_unlock();
}

/* MidiDeviceInfo(name, identifier, isConnected, hasMapping); null for an unknown id. The stand-in
   engine has no built-in mappings. */
JNIEXPORT jobject JNICALL ENGINE(getMidiDeviceInfo)(JNIEnv *env, jobject thiz, jint deviceId)
{
    rl_lock(env);
    Device *d = NULL;
    for (int i = 0; i < numDevices; i++)
        if (devices[i].id == deviceId)
            d = &devices[i];
    char *name = d ? strdup(d->name) : NULL, *identifier = d ? strdup(d->identifier) : NULL;
    int connected = d ? d->connected : 0;
    rl_unlock();
    if (d == NULL)
        return NULL;
    jobject info = NULL;
    jclass cls = (*env)->FindClass(env, "com/evlevan/common/objects/MidiDeviceInfo");
    jmethodID init = cls ? (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;ZZ)V") : NULL;
    if (init != NULL) {
        jstring jname = (*env)->NewStringUTF(env, name);
        jstring jid = (*env)->NewStringUTF(env, identifier);
        info = (*env)->NewObject(env, cls, init, jname, jid, (jboolean) connected, JNI_FALSE);
        (*env)->DeleteLocalRef(env, jname);
        (*env)->DeleteLocalRef(env, jid);
    }
    if (cls != NULL)
        (*env)->DeleteLocalRef(env, cls);
    free(name);
    free(identifier);
    return info;
}

JNIEXPORT void JNICALL ENGINE(setMidiDeviceEnabled)(JNIEnv *env, jobject thiz, jstring deviceName, jboolean enabled)
{
    rl_lock(env);
    Device *d = find_device_jstring(env, deviceName);
    if (d != NULL)
        d->enabled = enabled != 0;
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(loadMappingFileFor)(JNIEnv *env, jobject thiz, jstring deviceName, jstring fileName)
{
    rl_lock(env);
    Device *d = find_device_jstring(env, deviceName);
    if (d != NULL) {
        clear_mapping(d);
        char *path = copy_string(env, fileName);
        if (path != NULL && path[0] != '\0') {
            d->hasMapping = 1;
            d->mappingPath = path;
            read_mapping(d, path);
        } else {
            free(path);
        }
    }
    rl_unlock();
}

/* ---- RLEngine: learning ---- */

JNIEXPORT jobjectArray JNICALL ENGINE(getMidiLearningFamilies)(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, 1, cls, NULL);
    jstring family = (*env)->NewStringUTF(env, FAMILY_PADS);
    (*env)->SetObjectArrayElement(env, array, 0, family);
    (*env)->DeleteLocalRef(env, family);
    (*env)->DeleteLocalRef(env, cls);
    return array;
}

JNIEXPORT jobjectArray JNICALL ENGINE(getMidiLearningSectionsFor)(JNIEnv *env, jobject thiz, jstring family)
{
    char *f = copy_string(env, family);
    int count = f != NULL && strcmp(f, FAMILY_PADS) == 0 ? NUM_GRIDS : 0;
    free(f);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray array = (*env)->NewObjectArray(env, count, cls, NULL);
    for (int g = 0; g < count; g++) {
        jstring section = (*env)->NewStringUTF(env, sectionNames[g]);
        (*env)->SetObjectArrayElement(env, array, g, section);
        (*env)->DeleteLocalRef(env, section);
    }
    (*env)->DeleteLocalRef(env, cls);
    return array;
}

JNIEXPORT jobjectArray JNICALL ENGINE(getMidiLearningLearnablesIn)(JNIEnv *env, jobject thiz, jstring section, jstring family)
{
    int grid = section_grid(env, section, family);
    rl_lock(env);
    int count = grid >= 0 ? g_num_cols * g_num_rows : 0;
    char **ids = malloc(sizeof(char *) * (count + 1));
    for (int pad = 0; pad < count; pad++) {
        ids[pad] = malloc(48);
        snprintf(ids[pad], 48, "pad/%d/%d/%d", grid, pad % g_num_cols, pad / g_num_cols);
    }
    jobjectArray array = learnable_array(env, ids, count);
    rl_unlock();
    for (int pad = 0; pad < count; pad++)
        free(ids[pad]);
    free(ids);
    return array;
}

JNIEXPORT jobjectArray JNICALL ENGINE(retrieveAndResetRecentlyModifiedLearnables)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    jobjectArray array = learnable_array(env, modified, numModified);
    for (int i = 0; i < numModified; i++)
        free(modified[i]);
    free(modified);
    modified = NULL;
    numModified = 0;
    rl_unlock();
    return array;
}

JNIEXPORT void JNICALL ENGINE(startLearning)(JNIEnv *env, jobject thiz, jstring id)
{
    rl_lock(env);
    free(learningId);
    learningId = copy_string(env, id);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(stopLearning)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    free(learningId);
    learningId = NULL;
    rl_unlock();
}

/* Takes the learnable's message away, in the device being mapped, else in every device. */
JNIEXPORT void JNICALL ENGINE(clearLearnable)(JNIEnv *env, jobject thiz, jstring id)
{
    char *learnable = copy_string(env, id);
    if (learnable == NULL)
        return;
    rl_lock(env);
    Device *only = find_device(mappingDevice);
    for (int i = 0; i < numDevices; i++) {
        Device *d = &devices[i];
        if (only != NULL && d != only)
            continue;
        for (int e = d->numEntries - 1; e >= 0; e--) {
            if (strcmp(d->entries[e].learnable, learnable) == 0) {
                remove_entry(d, e);
                mark_modified(learnable);
                rl_notify(TARGET_ENGINE, 0, E_MIDI_MAPPING_CHANGED, d->id);
            }
        }
    }
    rl_unlock();
    free(learnable);
}

JNIEXPORT void JNICALL ENGINE(startDeviceMappingForLearning)(JNIEnv *env, jobject thiz, jstring id)
{
    rl_lock(env);
    free(mappingDevice);
    mappingDevice = copy_string(env, id);
    rl_unlock();
}

JNIEXPORT void JNICALL ENGINE(finishDeviceMappingForLearning)(JNIEnv *env, jobject thiz)
{
    rl_lock(env);
    Device *d = find_device(mappingDevice);
    if (d != NULL)
        write_mapping(d);
    free(mappingDevice);
    mappingDevice = NULL;
    free(learningId);
    learningId = NULL;
    rl_unlock();
}

/* ---- StandInMidiDevice: the hardware ---- */

/* Connects a device (again, for a known identifier) and returns its id. */
JNIEXPORT jint JNICALL DEVICE(connect)(JNIEnv *env, jclass cls, jstring name, jstring identifier)
{
    rl_lock(env);
    Device *d = find_device_jstring(env, identifier);
    if (d == NULL && numDevices < MAX_DEVICES) {
        d = &devices[numDevices];
        memset(d, 0, sizeof(Device));
        d->id = ++numDevices;
        d->identifier = copy_string(env, identifier);
        d->name = copy_string(env, name);
    }
    int id = -1;
    if (d != NULL && !d->connected) {
        free(d->name);
        d->name = copy_string(env, name);
        d->connected = 1;
        d->enabled = 1;
        if (midiStarted)
            rl_notify(TARGET_ENGINE, 0, E_MIDI_DEVICE_ID_CONNECT, d->id);
    }
    if (d != NULL)
        id = d->id;
    rl_unlock();
    return id;
}

JNIEXPORT void JNICALL DEVICE(disconnect)(JNIEnv *env, jclass cls, jstring identifier)
{
    rl_lock(env);
    Device *d = find_device_jstring(env, identifier);
    if (d != NULL && d->connected) {
        d->connected = 0;
        clear_mapping(d);
        if (midiStarted)
            rl_notify(TARGET_ENGINE, 0, E_MIDI_DEVICE_ID_CONNECT, d->id);
    }
    rl_unlock();
}

/* A MIDI message from the device: learned when a learnable waits for one, else acted on through
   the device's mapping. */
JNIEXPORT void JNICALL DEVICE(send)(JNIEnv *env, jclass cls, jstring identifier, jint status, jint data1, jint data2)
{
    rl_lock(env);
    Device *d = find_device_jstring(env, identifier);
    if (d != NULL && d->connected && d->enabled && d->hasMapping && midiStarted) {
        int type = status & 0xF0, channel = status & 0x0F;
        int kind = type == 0x90 || type == 0x80 ? MSG_NOTE : type == 0xB0 ? MSG_CC : -1;
        int pressed = type == 0x90 ? data2 > 0 : type == 0xB0 ? data2 >= 64 : 0;
        Device *only = find_device(mappingDevice);
        if (learningId != NULL && (only == NULL || only == d)) {
            if (kind >= 0 && pressed) {
                learn(d, learningId, kind, channel, data1);
                free(learningId);
                learningId = NULL;
            }
        } else if (kind >= 0) {
            for (int e = 0; e < d->numEntries; e++) {
                Entry *x = &d->entries[e];
                if (x->kind == kind && x->channel == channel && x->number == data1)
                    act(env, x->learnable, pressed);
            }
        }
    }
    rl_unlock();
}
