/*
 * Stand-in for the app's native audio engine ("native-lib"), no audio: see stub.h.
 *
 * NotificationCenter: the listeners registered from Java, the engine lock, and the delivery of
 * parameter changes to the listeners (at once, or on the next refreshAllListeners for the
 * time-synced ones).
 */
#include "stub.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    int target, index, param;
    jobject object;         /* global reference */
    jmethodID method;
    char kind;              /* 'F', 'I', 'D', 'Z' or 'A' for "([FI)V" */
    int timeSynced;
    int waiting;            /* time-synced: a value waits for the next refresh */
    double value;
    float *array;
    int arrayCount;
} Listener;

typedef struct {
    int target, index, param;
    double value;
    float *array;           /* owned copy, NULL for a single value */
    int arrayCount;
} Change;

typedef struct {
    jobject object;         /* local reference */
    jmethodID method;
    char kind;
    double value;
    float *array;
    int arrayCount;
} Call;

static pthread_mutex_t g_mutex;
static pthread_once_t g_mutex_once = PTHREAD_ONCE_INIT;
static Listener *g_listeners = NULL;
static int g_num_listeners = 0, g_cap_listeners = 0;

/* Listeners are called on the app's main thread (the one that initialised the engine): changes
   made on other threads wait for the next native call or display frame on the main thread. */
static pthread_t g_main_thread;
static int g_main_thread_known = 0;
static Change *g_deferred = NULL;
static int g_num_deferred = 0;

static __thread int t_depth = 0;
static __thread JNIEnv *t_env = NULL;
static __thread Change *t_changes = NULL;
static __thread int t_num_changes = 0, t_cap_changes = 0;

static void deliver(JNIEnv *env, Change *changes, int count);

static void init_mutex(void)
{
    pthread_mutexattr_t attr;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&g_mutex, &attr);
    pthread_mutexattr_destroy(&attr);
}

static void lock_mutex(void)
{
    pthread_once(&g_mutex_once, init_mutex);
    pthread_mutex_lock(&g_mutex);
}

void rl_lock(JNIEnv *env)
{
    lock_mutex();
    if (t_depth++ == 0)
        t_env = env;
}

int rl_has_listener(int target, int index, int param)
{
    for (int i = 0; i < g_num_listeners; i++)
        if (g_listeners[i].target == target && g_listeners[i].index == index && g_listeners[i].param == param)
            return 1;
    return 0;
}

void rl_set_main_thread(void)
{
    lock_mutex();
    g_main_thread = pthread_self();
    g_main_thread_known = 1;
    pthread_mutex_unlock(&g_mutex);
}

/* Calls the listeners of the changes, unless a listener already threw. */
static void deliver_and_free(JNIEnv *env, Change *changes, int count)
{
    if (count > 0 && !(*env)->ExceptionCheck(env))
        deliver(env, changes, count);
    for (int i = 0; i < count; i++)
        free(changes[i].array);
    free(changes);
}

void rl_unlock(void)
{
    if (--t_depth > 0) {
        pthread_mutex_unlock(&g_mutex);
        return;
    }
    Change *changes = t_changes;
    int count = t_num_changes;
    JNIEnv *env = t_env;
    t_changes = NULL;
    t_num_changes = t_cap_changes = 0;
    if (g_main_thread_known && !pthread_equal(pthread_self(), g_main_thread)) {
        if (count > 0) {
            g_deferred = realloc(g_deferred, sizeof(Change) * (g_num_deferred + count));
            memcpy(g_deferred + g_num_deferred, changes, sizeof(Change) * count);
            g_num_deferred += count;
        }
        free(changes);
        pthread_mutex_unlock(&g_mutex);
        return;
    }
    /* on the main thread: what other threads changed goes first */
    Change *deferred = g_deferred;
    int numDeferred = g_num_deferred;
    g_deferred = NULL;
    g_num_deferred = 0;
    pthread_mutex_unlock(&g_mutex);
    deliver_and_free(env, deferred, numDeferred);
    deliver_and_free(env, changes, count);
}

static void queue_change(int target, int index, int param, double value, const float *array, int arrayCount)
{
    if (t_depth == 0)
        return; /* only natives holding the lock change state */
    if (t_num_changes == t_cap_changes) {
        t_cap_changes = t_cap_changes ? t_cap_changes * 2 : 32;
        t_changes = realloc(t_changes, sizeof(Change) * t_cap_changes);
    }
    Change *c = &t_changes[t_num_changes++];
    c->target = target;
    c->index = index;
    c->param = param;
    c->value = value;
    c->array = NULL;
    c->arrayCount = 0;
    if (array && arrayCount > 0) {
        c->array = malloc(sizeof(float) * arrayCount);
        memcpy(c->array, array, sizeof(float) * arrayCount);
        c->arrayCount = arrayCount;
    }
}

void rl_notify(int target, int index, int param, double value)
{
    queue_change(target, index, param, value, NULL, 0);
}

void rl_notify_array(int target, int index, int param, const float *values, int count)
{
    queue_change(target, index, param, count > 0 ? values[0] : 0.0, values, count);
}

/* Calls one listener; returns 0 when the listener threw (the exception stays pending). */
static int call_listener(JNIEnv *env, Call *call)
{
    switch (call->kind) {
    case 'F':
        (*env)->CallVoidMethod(env, call->object, call->method, (jfloat) call->value);
        break;
    case 'I':
        (*env)->CallVoidMethod(env, call->object, call->method, (jint) call->value);
        break;
    case 'D':
        (*env)->CallVoidMethod(env, call->object, call->method, (jdouble) call->value);
        break;
    case 'Z':
        (*env)->CallVoidMethod(env, call->object, call->method, (jboolean) (call->value != 0.0));
        break;
    case 'A': {
        int n = call->array ? call->arrayCount : 1;
        jfloatArray array = (*env)->NewFloatArray(env, n);
        if (array == NULL)
            return 0;
        if (call->array) {
            (*env)->SetFloatArrayRegion(env, array, 0, n, call->array);
        } else {
            jfloat v = (jfloat) call->value;
            (*env)->SetFloatArrayRegion(env, array, 0, 1, &v);
        }
        (*env)->CallVoidMethod(env, call->object, call->method, array, (jint) n);
        (*env)->DeleteLocalRef(env, array);
        break;
    }
    }
    return !(*env)->ExceptionCheck(env);
}

static void run_calls(JNIEnv *env, Call *calls, int count)
{
    int ok = 1;
    for (int i = 0; i < count; i++) {
        if (ok)
            ok = call_listener(env, &calls[i]);
        (*env)->DeleteLocalRef(env, calls[i].object);
        free(calls[i].array);
    }
}

static void deliver(JNIEnv *env, Change *changes, int count)
{
    for (int c = 0; c < count; c++) {
        Change *change = &changes[c];
        Call *calls = NULL;
        int numCalls = 0;

        lock_mutex();
        for (int i = 0; i < g_num_listeners; i++) {
            Listener *l = &g_listeners[i];
            if (l->target != change->target || l->index != change->index || l->param != change->param)
                continue;
            if (l->timeSynced) {
                l->waiting = 1;
                l->value = change->value;
                free(l->array);
                l->array = NULL;
                l->arrayCount = 0;
                if (change->array) {
                    l->array = malloc(sizeof(float) * change->arrayCount);
                    memcpy(l->array, change->array, sizeof(float) * change->arrayCount);
                    l->arrayCount = change->arrayCount;
                }
                continue;
            }
            calls = realloc(calls, sizeof(Call) * (numCalls + 1));
            Call *call = &calls[numCalls++];
            call->object = (*env)->NewLocalRef(env, l->object);
            call->method = l->method;
            call->kind = l->kind;
            call->value = change->value;
            call->array = NULL;
            call->arrayCount = change->arrayCount;
            if (change->array) {
                call->array = malloc(sizeof(float) * change->arrayCount);
                memcpy(call->array, change->array, sizeof(float) * change->arrayCount);
            }
        }
        pthread_mutex_unlock(&g_mutex);

        run_calls(env, calls, numCalls);
        free(calls);
        if ((*env)->ExceptionCheck(env))
            return;
    }
}

void rl_flush_time_synced(JNIEnv *env)
{
    Call *calls = NULL;
    int numCalls = 0;

    lock_mutex();
    for (int i = 0; i < g_num_listeners; i++) {
        Listener *l = &g_listeners[i];
        if (!l->waiting)
            continue;
        l->waiting = 0;
        calls = realloc(calls, sizeof(Call) * (numCalls + 1));
        Call *call = &calls[numCalls++];
        call->object = (*env)->NewLocalRef(env, l->object);
        call->method = l->method;
        call->kind = l->kind;
        call->value = l->value;
        call->array = l->array;
        call->arrayCount = l->arrayCount;
        l->array = NULL;
        l->arrayCount = 0;
    }
    pthread_mutex_unlock(&g_mutex);

    run_calls(env, calls, numCalls);
    free(calls);
}

static void remove_listener_at(JNIEnv *env, int i)
{
    (*env)->DeleteGlobalRef(env, g_listeners[i].object);
    free(g_listeners[i].array);
    g_listeners[i] = g_listeners[--g_num_listeners];
}

void rl_clear_listeners(JNIEnv *env)
{
    lock_mutex();
    while (g_num_listeners > 0)
        remove_listener_at(env, g_num_listeners - 1);
    pthread_mutex_unlock(&g_mutex);
}

int rl_enum_ordinal(JNIEnv *env, jobject enumValue)
{
    static jmethodID ordinal = NULL;
    if (enumValue == NULL)
        return -1;
    if (ordinal == NULL) {
        jclass enumClass = (*env)->FindClass(env, "java/lang/Enum");
        ordinal = (*env)->GetMethodID(env, enumClass, "ordinal", "()I");
        (*env)->DeleteLocalRef(env, enumClass);
    }
    return (*env)->CallIntMethod(env, enumValue, ordinal);
}

double rl_now_ms(JNIEnv *env)
{
    static jclass systemClock = NULL;
    static jmethodID uptimeMillis = NULL;
    static int missing = 0;
    if (systemClock == NULL && !missing) {
        jclass c = (*env)->FindClass(env, "android/os/SystemClock");
        if (c == NULL) {
            (*env)->ExceptionClear(env);
            missing = 1;
        } else {
            uptimeMillis = (*env)->GetStaticMethodID(env, c, "uptimeMillis", "()J");
            systemClock = (*env)->NewGlobalRef(env, c);
            (*env)->DeleteLocalRef(env, c);
        }
    }
    if (systemClock != NULL && !missing) {
        jlong ms = (*env)->CallStaticLongMethod(env, systemClock, uptimeMillis);
        if (!(*env)->ExceptionCheck(env))
            return (double) ms;
        (*env)->ExceptionClear(env);
        missing = 1;
    }
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static char signature_kind(const char *signature)
{
    if (strcmp(signature, "(F)V") == 0) return 'F';
    if (strcmp(signature, "(I)V") == 0) return 'I';
    if (strcmp(signature, "(D)V") == 0) return 'D';
    if (strcmp(signature, "(Z)V") == 0) return 'Z';
    if (strcmp(signature, "([FI)V") == 0) return 'A';
    return 0;
}

static jboolean register_listener(JNIEnv *env, jobject targetType, jint targetIndex, jint whatIndex,
                                  jstring methodName, jstring methodSignature, jobject listener, int timeSynced)
{
    if (listener == NULL || methodName == NULL || methodSignature == NULL)
        return JNI_FALSE;
    int target = rl_enum_ordinal(env, targetType);
    const char *name = (*env)->GetStringUTFChars(env, methodName, NULL);
    const char *signature = (*env)->GetStringUTFChars(env, methodSignature, NULL);
    char kind = signature_kind(signature);
    jclass listenerClass = (*env)->GetObjectClass(env, listener);
    jmethodID method = kind ? (*env)->GetMethodID(env, listenerClass, name, signature) : NULL;
    if (method == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "native-lib stand-in: no listener method %s%s\n", name, signature);
    }
    (*env)->ReleaseStringUTFChars(env, methodName, name);
    (*env)->ReleaseStringUTFChars(env, methodSignature, signature);
    (*env)->DeleteLocalRef(env, listenerClass);
    if (method == NULL)
        return JNI_FALSE;

    lock_mutex();
    for (int i = 0; i < g_num_listeners; i++) {
        Listener *l = &g_listeners[i];
        if (l->target == target && l->index == targetIndex && l->param == whatIndex && l->method == method
            && (*env)->IsSameObject(env, l->object, listener)) {
            l->timeSynced = timeSynced;
            pthread_mutex_unlock(&g_mutex);
            return JNI_TRUE;
        }
    }
    if (g_num_listeners == g_cap_listeners) {
        g_cap_listeners = g_cap_listeners ? g_cap_listeners * 2 : 256;
        g_listeners = realloc(g_listeners, sizeof(Listener) * g_cap_listeners);
    }
    Listener *l = &g_listeners[g_num_listeners++];
    memset(l, 0, sizeof(Listener));
    l->target = target;
    l->index = targetIndex;
    l->param = whatIndex;
    l->object = (*env)->NewGlobalRef(env, listener);
    l->method = method;
    l->kind = kind;
    l->timeSynced = timeSynced;
    pthread_mutex_unlock(&g_mutex);
    return JNI_TRUE;
}

static jboolean unregister(JNIEnv *env, jobject targetType, jint targetIndex, int whatIndex, jobject listener)
{
    int target = rl_enum_ordinal(env, targetType);
    jboolean found = JNI_FALSE;
    lock_mutex();
    for (int i = g_num_listeners - 1; i >= 0; i--) {
        Listener *l = &g_listeners[i];
        if (l->target == target && l->index == targetIndex && (whatIndex < 0 || l->param == whatIndex)
            && (*env)->IsSameObject(env, l->object, listener)) {
            remove_listener_at(env, i);
            found = JNI_TRUE;
        }
    }
    pthread_mutex_unlock(&g_mutex);
    return found;
}

JNIEXPORT jboolean JNICALL Java_com_evlevan_common_nativeInterface_NotificationCenter_registerListener(
        JNIEnv *env, jobject thiz, jobject targetType, jint targetIndex, jint whatIndex, jstring listeningClass,
        jstring callbackMethodName, jstring callbackMethodSignature, jobject listener)
{
    return register_listener(env, targetType, targetIndex, whatIndex, callbackMethodName, callbackMethodSignature, listener, 0);
}

JNIEXPORT jboolean JNICALL Java_com_evlevan_common_nativeInterface_NotificationCenter_registerTimeSyncedListener(
        JNIEnv *env, jobject thiz, jobject targetType, jint targetIndex, jint whatIndex, jstring listeningClass,
        jstring callbackMethodName, jstring callbackMethodSignature, jobject listener)
{
    return register_listener(env, targetType, targetIndex, whatIndex, callbackMethodName, callbackMethodSignature, listener, 1);
}

JNIEXPORT jboolean JNICALL Java_com_evlevan_common_nativeInterface_NotificationCenter_unRegisterListener(
        JNIEnv *env, jobject thiz, jobject targetType, jint targetIndex, jobject listener)
{
    return unregister(env, targetType, targetIndex, -1, listener);
}

JNIEXPORT jboolean JNICALL Java_com_evlevan_common_nativeInterface_NotificationCenter_unRegisterListenerForOneParam(
        JNIEnv *env, jobject thiz, jobject targetType, jint targetIndex, jint whatIndex, jobject listener)
{
    return unregister(env, targetType, targetIndex, whatIndex, listener);
}
