/*
 * gofa.c - stand-in for the game's native engine (libgofa, loaded by
 * net.syvevo.gofa.MainActivity through System.loadLibrary("gofa")). The real
 * engine is not part of this project and is not rebuilt here; this file only
 * lets the Java layer link and run against something.
 *
 * Every JNI native that the Java code declares is exported. Each one logs
 * exactly one line through android.util.Log.i under the tag "engine", the way
 * a native engine's log reaches Java, for example:
 *     DeviceInfo.setLanguage(en)
 *     NativeHandler.SetDirectories(/a, /b, /c)
 *     GofaLinkHandler.processLink([fleet, 42, attack])
 * Arguments are separated by ", ": strings as is, booleans true/false,
 * integers in decimal, floats "%.1f", chars as the character, arrays like
 * java.util.Arrays.toString, other objects via String.valueOf (null -> null).
 *
 * Return values are plain: 0 / JNI_FALSE / NULL, except
 *   - PlatformTextboxItem.textFilter returns JNI_TRUE (the engine accepts the text);
 *   - NativeSystemEventHandler keeps a real FIFO event queue, guarded by a
 *     mutex: PostSystemEvent appends, EventAvailable returns 1 while it is not
 *     empty (else 0), GetCurrentEventType / GetCurrentEventArgInt /
 *     GetCurrentEventArgString return the head's fields (a new string, or
 *     NULL), LoadNextEvent drops the head.
 *
 * If building the line raises a Java exception (a toString() that throws, an
 * out-of-memory, android.util.Log not found), the line is dropped and the
 * exception is left pending for the Java caller.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include
 *        -I$JAVA_HOME/include/linux -o libgofa.so stubs/native/gofa.c
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---------------------------------------------------------------------------
 * One log line, built in modified UTF-8 (what JNI's string functions use).
 * ------------------------------------------------------------------------- */

typedef struct {
    JNIEnv *env;
    char *buf;      /* always NUL-terminated while not bad */
    size_t len, cap;
    int nargs;
    int bad;        /* out of memory or a Java exception is pending: drop the line */
} Line;

static void put(Line *l, const char *s, size_t n)
{
    if (l->bad)
        return;
    if (l->len + n + 1 > l->cap) {
        size_t cap = (l->len + n + 1) * 2;
        char *b = realloc(l->buf, cap);
        if (!b) {
            l->bad = 1;
            return;
        }
        l->buf = b;
        l->cap = cap;
    }
    memcpy(l->buf + l->len, s, n);
    l->len += n;
    l->buf[l->len] = '\0';
}

static void puts_(Line *l, const char *s) { put(l, s, strlen(s)); }

/* Starts a line "Class.method(". */
static void begin(Line *l, JNIEnv *env, const char *call)
{
    l->env = env;
    l->buf = NULL;
    l->len = l->cap = 0;
    l->nargs = 0;
    l->bad = (*env)->ExceptionCheck(env);
    puts_(l, call);
    put(l, "(", 1);
}

static void sep(Line *l)
{
    if (l->nargs++)
        put(l, ", ", 2);
}

static void put_num(Line *l, jlong v)
{
    char b[24];
    snprintf(b, sizeof b, "%lld", (long long)v);
    puts_(l, b);
}

static void put_jstr(Line *l, jstring s)
{
    JNIEnv *env = l->env;
    const char *c;
    if (l->bad)
        return;
    if (!s) {
        puts_(l, "null");
        return;
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) {
        l->bad = 1;
        return;
    }
    puts_(l, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* String.valueOf(o): "null" or o.toString() (itself "null" if that returns null). */
static void put_obj(Line *l, jobject o)
{
    JNIEnv *env = l->env;
    jclass cls;
    jmethodID m;
    jstring s;
    if (l->bad)
        return;
    if (!o) {
        puts_(l, "null");
        return;
    }
    cls = (*env)->GetObjectClass(env, o);
    m = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, cls);
    s = m ? (jstring)(*env)->CallObjectMethod(env, o, m) : NULL;
    if ((*env)->ExceptionCheck(env)) {
        l->bad = 1;
    } else {
        put_jstr(l, s);
    }
    if (s)
        (*env)->DeleteLocalRef(env, s);
}

/* ---- one helper per argument kind ---- */

static void arg_str(Line *l, jstring s) { sep(l); put_jstr(l, s); }
static void arg_obj(Line *l, jobject o) { sep(l); put_obj(l, o); }
static void arg_bool(Line *l, jboolean b) { sep(l); puts_(l, b ? "true" : "false"); }
static void arg_num(Line *l, jlong v) { sep(l); put_num(l, v); } /* int and long */

/* float and double as "%.1f", with '.' whatever the C locale says (the JVM
 * sets the process locale from the environment); NaN/Infinity as Java. */
static void arg_real(Line *l, double v)
{
    char b[400], out[400];
    size_t i, o = 0;
    int in_point = 0;
    sep(l);
    if (isnan(v)) {
        puts_(l, "NaN");
        return;
    }
    if (isinf(v)) {
        puts_(l, v > 0 ? "Infinity" : "-Infinity");
        return;
    }
    snprintf(b, sizeof b, "%.1f", v);
    for (i = 0; b[i]; i++) {
        if ((b[i] >= '0' && b[i] <= '9') || b[i] == '-') {
            out[o++] = b[i];
            in_point = 0;
        } else if (!in_point) {
            out[o++] = '.';
            in_point = 1;
        }
    }
    put(l, out, o);
}

/* A UTF-16 unit as modified UTF-8. */
static void arg_char(Line *l, jchar c)
{
    char b[3];
    size_t n;
    sep(l);
    if (c != 0 && c < 0x80) {
        b[0] = (char)c;
        n = 1;
    } else if (c < 0x800) {
        b[0] = (char)(0xC0 | (c >> 6));
        b[1] = (char)(0x80 | (c & 0x3F));
        n = 2;
    } else {
        b[0] = (char)(0xE0 | (c >> 12));
        b[1] = (char)(0x80 | ((c >> 6) & 0x3F));
        b[2] = (char)(0x80 | (c & 0x3F));
        n = 3;
    }
    put(l, b, n);
}

/* int[] (is_long = 0) or long[] (is_long = 1) like Arrays.toString. */
static void arg_nums(Line *l, jarray a, int is_long)
{
    JNIEnv *env = l->env;
    jsize i, n;
    sep(l);
    if (l->bad)
        return;
    if (!a) {
        puts_(l, "null");
        return;
    }
    n = (*env)->GetArrayLength(env, a);
    put(l, "[", 1);
    for (i = 0; i < n; i++) {
        jlong v;
        if (is_long) {
            (*env)->GetLongArrayRegion(env, (jlongArray)a, i, 1, &v);
        } else {
            jint x;
            (*env)->GetIntArrayRegion(env, (jintArray)a, i, 1, &x);
            v = x;
        }
        if (i)
            put(l, ", ", 2);
        put_num(l, v);
    }
    put(l, "]", 1);
}

/* Any other object array like Arrays.toString(Object[]). */
static void arg_objs(Line *l, jobjectArray a)
{
    JNIEnv *env = l->env;
    jsize i, n;
    sep(l);
    if (l->bad)
        return;
    if (!a) {
        puts_(l, "null");
        return;
    }
    n = (*env)->GetArrayLength(env, a);
    put(l, "[", 1);
    for (i = 0; i < n && !l->bad; i++) {
        jobject e = (*env)->GetObjectArrayElement(env, a, i);
        if (i)
            put(l, ", ", 2);
        put_obj(l, e);
        if (e)
            (*env)->DeleteLocalRef(env, e);
    }
    put(l, "]", 1);
}

/* Closes the line, hands it to android.util.Log.i("engine", line) and frees it.
 * Log is looked up on every call, so it resolves through the loader of the
 * class whose native is running (Robolectric's ShadowLog under tests). */
static void emit(Line *l)
{
    JNIEnv *env = l->env;
    put(l, ")", 1);
    if (!l->bad) {
        jclass log = (*env)->FindClass(env, "android/util/Log");
        jmethodID i = log ? (*env)->GetStaticMethodID(env, log, "i",
                                "(Ljava/lang/String;Ljava/lang/String;)I") : NULL;
        jstring tag = i ? (*env)->NewStringUTF(env, "engine") : NULL;
        jstring msg = tag ? (*env)->NewStringUTF(env, l->buf) : NULL;
        if (msg)
            (*env)->CallStaticIntMethod(env, log, i, tag, msg);
        if (msg)
            (*env)->DeleteLocalRef(env, msg);
        if (tag)
            (*env)->DeleteLocalRef(env, tag);
        if (log)
            (*env)->DeleteLocalRef(env, log);
    }
    free(l->buf);
    l->buf = NULL;
}

/* A call without arguments. */
static void log_call(JNIEnv *env, const char *call)
{
    Line l;
    begin(&l, env, call);
    emit(&l);
}

/* ---------------------------------------------------------------------------
 * The system event queue (NativeSystemEventHandler).
 * ------------------------------------------------------------------------- */

typedef struct Event {
    jint type, arg_int;
    char *arg_str;  /* modified UTF-8 copy, or NULL */
    struct Event *next;
} Event;

static Event *q_head, *q_tail;
static pthread_mutex_t q_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------------------
 * net.syvevo.FLTracker.FLTracker
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_FLTracker_FLTracker_initWithAppCode(JNIEnv *env, jclass c, jstring appCode)
{ Line l; begin(&l, env, "FLTracker.initWithAppCode"); arg_str(&l, appCode); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_FLTracker_FLTracker_setWritePath(JNIEnv *env, jclass c, jstring writePath)
{ Line l; begin(&l, env, "FLTracker.setWritePath"); arg_str(&l, writePath); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_FLTracker_FLTracker_setDeviceModel(JNIEnv *env, jclass c, jstring model)
{ Line l; begin(&l, env, "FLTracker.setDeviceModel"); arg_str(&l, model); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_FLTracker_FLTracker_setTimezoneMinutesFromUtc(JNIEnv *env, jclass c, jint minutes)
{ Line l; begin(&l, env, "FLTracker.setTimezoneMinutesFromUtc"); arg_num(&l, minutes); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_FLTracker_FLTracker_setAppVersion(JNIEnv *env, jclass c, jstring versionString)
{ Line l; begin(&l, env, "FLTracker.setAppVersion"); arg_str(&l, versionString); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_FLTracker_FLTracker_setLanguageId(JNIEnv *env, jclass c, jstring languageId)
{ Line l; begin(&l, env, "FLTracker.setLanguageId"); arg_str(&l, languageId); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_FLTracker_FLTracker_setDeviceFirmwareVersion(JNIEnv *env, jclass c, jstring version)
{ Line l; begin(&l, env, "FLTracker.setDeviceFirmwareVersion"); arg_str(&l, version); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.util.JniHelper
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_util_JniHelper_init(JNIEnv *env, jclass c)
{ log_call(env, "JniHelper.init"); }

/* ---------------------------------------------------------------------------
 * net.syvevo.SystemEvent.NativeSystemEventHandler
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_SystemEvent_NativeSystemEventHandler_ProcessIncomingSystemEvents(JNIEnv *env, jclass c)
{ log_call(env, "NativeSystemEventHandler.ProcessIncomingSystemEvents"); }

JNIEXPORT void JNICALL Java_net_syvevo_SystemEvent_NativeSystemEventHandler_PostSystemEvent(JNIEnv *env, jclass c, jint eventType, jint evtArgInt, jstring evtArgString)
{
    Line l;
    Event *e = calloc(1, sizeof *e);
    if (e) {
        e->type = eventType;
        e->arg_int = evtArgInt;
        if (evtArgString) {
            const char *s = (*env)->GetStringUTFChars(env, evtArgString, NULL);
            size_t n = s ? strlen(s) + 1 : 0;
            e->arg_str = s ? malloc(n) : NULL;
            if (e->arg_str)
                memcpy(e->arg_str, s, n);
            if (s)
                (*env)->ReleaseStringUTFChars(env, evtArgString, s);
            if (!e->arg_str) {  /* out of memory: the event is not posted */
                free(e);
                e = NULL;
            }
        }
    }
    if (e) {
        pthread_mutex_lock(&q_lock);
        if (q_tail)
            q_tail->next = e;
        else
            q_head = e;
        q_tail = e;
        pthread_mutex_unlock(&q_lock);
    }
    begin(&l, env, "NativeSystemEventHandler.PostSystemEvent");
    arg_num(&l, eventType);
    arg_num(&l, evtArgInt);
    arg_str(&l, evtArgString);
    emit(&l);
}

JNIEXPORT jint JNICALL Java_net_syvevo_SystemEvent_NativeSystemEventHandler_EventAvailable(JNIEnv *env, jclass c)
{
    jint r;
    pthread_mutex_lock(&q_lock);
    r = q_head != NULL;
    pthread_mutex_unlock(&q_lock);
    log_call(env, "NativeSystemEventHandler.EventAvailable");
    return r;
}

JNIEXPORT jint JNICALL Java_net_syvevo_SystemEvent_NativeSystemEventHandler_GetCurrentEventType(JNIEnv *env, jclass c)
{
    jint r;
    pthread_mutex_lock(&q_lock);
    r = q_head ? q_head->type : 0;
    pthread_mutex_unlock(&q_lock);
    log_call(env, "NativeSystemEventHandler.GetCurrentEventType");
    return r;
}

JNIEXPORT jstring JNICALL Java_net_syvevo_SystemEvent_NativeSystemEventHandler_GetCurrentEventArgString(JNIEnv *env, jclass c)
{
    jstring r;
    pthread_mutex_lock(&q_lock);
    r = q_head && q_head->arg_str ? (*env)->NewStringUTF(env, q_head->arg_str) : NULL;
    pthread_mutex_unlock(&q_lock);
    log_call(env, "NativeSystemEventHandler.GetCurrentEventArgString");
    return r;
}

JNIEXPORT jint JNICALL Java_net_syvevo_SystemEvent_NativeSystemEventHandler_GetCurrentEventArgInt(JNIEnv *env, jclass c)
{
    jint r;
    pthread_mutex_lock(&q_lock);
    r = q_head ? q_head->arg_int : 0;
    pthread_mutex_unlock(&q_lock);
    log_call(env, "NativeSystemEventHandler.GetCurrentEventArgInt");
    return r;
}

JNIEXPORT void JNICALL Java_net_syvevo_SystemEvent_NativeSystemEventHandler_LoadNextEvent(JNIEnv *env, jclass c)
{
    Event *e;
    pthread_mutex_lock(&q_lock);
    e = q_head;
    if (e) {
        q_head = e->next;
        if (!q_head)
            q_tail = NULL;
    }
    pthread_mutex_unlock(&q_lock);
    if (e) {
        free(e->arg_str);
        free(e);
    }
    log_call(env, "NativeSystemEventHandler.LoadNextEvent");
}

/* ---------------------------------------------------------------------------
 * net.syvevo.ae3.NativeHandler
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_onKeyDown(JNIEnv *env, jclass c, jint keyCode)
{ Line l; begin(&l, env, "NativeHandler.onKeyDown"); arg_num(&l, keyCode); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_onKeyUp(JNIEnv *env, jclass c, jint keyCode)
{ Line l; begin(&l, env, "NativeHandler.onKeyUp"); arg_num(&l, keyCode); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_SetAssetFileName(JNIEnv *env, jclass c, jstring name)
{ Line l; begin(&l, env, "NativeHandler.SetAssetFileName"); arg_str(&l, name); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_SetDirectories(JNIEnv *env, jclass c, jstring filesDir, jstring externalFilesDir, jstring cacheDir)
{
    Line l;
    begin(&l, env, "NativeHandler.SetDirectories");
    arg_str(&l, filesDir);
    arg_str(&l, externalFilesDir);
    arg_str(&l, cacheDir);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_onSurfaceCreated(JNIEnv *env, jclass c)
{ log_call(env, "NativeHandler.onSurfaceCreated"); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_onSurfaceChanged(JNIEnv *env, jclass c, jint width, jint height)
{ Line l; begin(&l, env, "NativeHandler.onSurfaceChanged"); arg_num(&l, width); arg_num(&l, height); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_onDrawFrame(JNIEnv *env, jclass c)
{ log_call(env, "NativeHandler.onDrawFrame"); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_openAchievements(JNIEnv *env, jclass c)
{ log_call(env, "NativeHandler.openAchievements"); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_showAllLeaderboards(JNIEnv *env, jclass c)
{ log_call(env, "NativeHandler.showAllLeaderboards"); }

JNIEXPORT void JNICALL Java_net_syvevo_ae3_NativeHandler_beginGooglePlusLogin(JNIEnv *env, jclass c)
{ log_call(env, "NativeHandler.beginGooglePlusLogin"); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.TouchHandler, GofaLinkHandler, GCMHelper
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_TouchHandler_touch(JNIEnv *env, jclass c, jint action, jint pointerId, jfloat x, jfloat y)
{
    Line l;
    begin(&l, env, "TouchHandler.touch");
    arg_num(&l, action);
    arg_num(&l, pointerId);
    arg_real(&l, x);
    arg_real(&l, y);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GofaLinkHandler_processLink(JNIEnv *env, jclass c, jobjectArray tokens)
{ Line l; begin(&l, env, "GofaLinkHandler.processLink"); arg_objs(&l, tokens); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GCMHelper_setRegistrationId(JNIEnv *env, jclass c, jstring registrationId)
{ Line l; begin(&l, env, "GCMHelper.setRegistrationId"); arg_str(&l, registrationId); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.Breakpad, BundleInfo, ExternalStorage, FModSound, Localization
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_Breakpad_init(JNIEnv *env, jclass c, jstring path)
{ Line l; begin(&l, env, "Breakpad.init"); arg_str(&l, path); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_BundleInfo_setBundleVersion(JNIEnv *env, jclass c, jstring version)
{ Line l; begin(&l, env, "BundleInfo.setBundleVersion"); arg_str(&l, version); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_ExternalStorage_init(JNIEnv *env, jclass c)
{ log_call(env, "ExternalStorage.init"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FModSound_init(JNIEnv *env, jclass c)
{ log_call(env, "FModSound.init"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_Localization_init(JNIEnv *env, jclass c, jchar groupingSeparator, jchar decimalSeparator)
{ Line l; begin(&l, env, "Localization.init"); arg_char(&l, groupingSeparator); arg_char(&l, decimalSeparator); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.DeviceInfo
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_DeviceInfo_setLanguage(JNIEnv *env, jclass c, jstring language)
{ Line l; begin(&l, env, "DeviceInfo.setLanguage"); arg_str(&l, language); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_DeviceInfo_setDeviceType(JNIEnv *env, jclass c, jstring deviceType)
{ Line l; begin(&l, env, "DeviceInfo.setDeviceType"); arg_str(&l, deviceType); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_DeviceInfo_setOsVersion(JNIEnv *env, jclass c, jstring osVersion)
{ Line l; begin(&l, env, "DeviceInfo.setOsVersion"); arg_str(&l, osVersion); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_DeviceInfo_setDisplayDimensions(JNIEnv *env, jclass c, jintArray dimensions)
{ Line l; begin(&l, env, "DeviceInfo.setDisplayDimensions"); arg_nums(&l, dimensions, 0); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_DeviceInfo_setVendorId(JNIEnv *env, jclass c, jstring vendorId)
{ Line l; begin(&l, env, "DeviceInfo.setVendorId"); arg_str(&l, vendorId); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.FacebookWrapper
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FacebookWrapper_signalLoginSuccessful(JNIEnv *env, jclass c)
{ log_call(env, "FacebookWrapper.signalLoginSuccessful"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FacebookWrapper_signalLoginFailed(JNIEnv *env, jclass c, jint errorCode)
{ Line l; begin(&l, env, "FacebookWrapper.signalLoginFailed"); arg_num(&l, errorCode); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FacebookWrapper_signalLogoutSuccessful(JNIEnv *env, jclass c)
{ log_call(env, "FacebookWrapper.signalLogoutSuccessful"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FacebookWrapper_signalFetchUserdataSuccessful(JNIEnv *env, jclass c, jstring id, jstring name, jstring pictureUrl, jstring accessToken)
{
    Line l;
    begin(&l, env, "FacebookWrapper.signalFetchUserdataSuccessful");
    arg_str(&l, id);
    arg_str(&l, name);
    arg_str(&l, pictureUrl);
    arg_str(&l, accessToken);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FacebookWrapper_signalFetchUserdataFailed(JNIEnv *env, jclass c, jint errorCode)
{ Line l; begin(&l, env, "FacebookWrapper.signalFetchUserdataFailed"); arg_num(&l, errorCode); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FacebookWrapper_signalFriendList(JNIEnv *env, jclass c, jobjectArray friends)
{ Line l; begin(&l, env, "FacebookWrapper.signalFriendList"); arg_objs(&l, friends); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_FacebookWrapper_signalFriendListError(JNIEnv *env, jclass c, jint errorCode)
{ Line l; begin(&l, env, "FacebookWrapper.signalFriendListError"); arg_num(&l, errorCode); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.GpgHelper
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivityCreated(JNIEnv *env, jclass c, jobject activity, jobject savedInstanceState)
{ Line l; begin(&l, env, "GpgHelper.nativeOnActivityCreated"); arg_obj(&l, activity); arg_obj(&l, savedInstanceState); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivityDestroyed(JNIEnv *env, jclass c, jobject activity)
{ Line l; begin(&l, env, "GpgHelper.nativeOnActivityDestroyed"); arg_obj(&l, activity); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivityPaused(JNIEnv *env, jclass c, jobject activity)
{ Line l; begin(&l, env, "GpgHelper.nativeOnActivityPaused"); arg_obj(&l, activity); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivityResumed(JNIEnv *env, jclass c, jobject activity)
{ Line l; begin(&l, env, "GpgHelper.nativeOnActivityResumed"); arg_obj(&l, activity); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivitySaveInstanceState(JNIEnv *env, jclass c, jobject activity, jobject outState)
{ Line l; begin(&l, env, "GpgHelper.nativeOnActivitySaveInstanceState"); arg_obj(&l, activity); arg_obj(&l, outState); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivityStarted(JNIEnv *env, jclass c, jobject activity)
{ Line l; begin(&l, env, "GpgHelper.nativeOnActivityStarted"); arg_obj(&l, activity); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivityStopped(JNIEnv *env, jclass c, jobject activity)
{ Line l; begin(&l, env, "GpgHelper.nativeOnActivityStopped"); arg_obj(&l, activity); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_GpgHelper_nativeOnActivityResult(JNIEnv *env, jclass c, jobject activity, jint requestCode, jint resultCode, jobject data)
{
    Line l;
    begin(&l, env, "GpgHelper.nativeOnActivityResult");
    arg_obj(&l, activity);
    arg_num(&l, requestCode);
    arg_num(&l, resultCode);
    arg_obj(&l, data);
    emit(&l);
}

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.IAPController
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_IAPController_addProductInformation(JNIEnv *env, jclass c, jlong cPointer, jstring description, jstring price, jstring productIdentifier, jstring productName, jstring subscriptionPeriod, jstring productPriceAmount, jstring productCurrencyCode)
{
    Line l;
    begin(&l, env, "IAPController.addProductInformation");
    arg_num(&l, cPointer);
    arg_str(&l, description);
    arg_str(&l, price);
    arg_str(&l, productIdentifier);
    arg_str(&l, productName);
    arg_str(&l, subscriptionPeriod);
    arg_str(&l, productPriceAmount);
    arg_str(&l, productCurrencyCode);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_IAPController_setPurchaseError(JNIEnv *env, jclass c, jlong ptr, jstring sku, jstring transactionId, jstring errorMessage)
{
    Line l;
    begin(&l, env, "IAPController.setPurchaseError");
    arg_num(&l, ptr);
    arg_str(&l, sku);
    arg_str(&l, transactionId);
    arg_str(&l, errorMessage);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_IAPController_setProductInformationInvalid(JNIEnv *env, jclass c, jlong ptr, jstring sku)
{ Line l; begin(&l, env, "IAPController.setProductInformationInvalid"); arg_num(&l, ptr); arg_str(&l, sku); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_IAPController_paymentCallback(JNIEnv *env, jclass c, jlong cPointer, jint responseType)
{ Line l; begin(&l, env, "IAPController.paymentCallback"); arg_num(&l, cPointer); arg_num(&l, responseType); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_IAPController_init(JNIEnv *env, jclass c)
{ log_call(env, "IAPController.init"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_IAPController_nativePurchaseProduct(JNIEnv *env, jclass c, jstring productIdentifier, jint quantity)
{ Line l; begin(&l, env, "IAPController.nativePurchaseProduct"); arg_str(&l, productIdentifier); arg_num(&l, quantity); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.LocalPushNotifications
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_LocalPushNotifications_init(JNIEnv *env, jclass c)
{ log_call(env, "LocalPushNotifications.init"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_LocalPushNotifications_processConstructionSiteNotification(JNIEnv *env, jclass c, jboolean inForeground, jlong worldID, jlong planetID, jint structureIndex, jint structTypeID, jstring text)
{
    Line l;
    begin(&l, env, "LocalPushNotifications.processConstructionSiteNotification");
    arg_bool(&l, inForeground);
    arg_num(&l, worldID);
    arg_num(&l, planetID);
    arg_num(&l, structureIndex);
    arg_num(&l, structTypeID);
    arg_str(&l, text);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_LocalPushNotifications_processCollectJobNotification(JNIEnv *env, jclass c, jboolean inForeground, jlong worldID, jlong planetID, jlong structureID, jstring text)
{
    Line l;
    begin(&l, env, "LocalPushNotifications.processCollectJobNotification");
    arg_bool(&l, inForeground);
    arg_num(&l, worldID);
    arg_num(&l, planetID);
    arg_num(&l, structureID);
    arg_str(&l, text);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_LocalPushNotifications_processGenericNotification(JNIEnv *env, jclass c, jboolean inForeground, jlong worldID, jlong genericID, jstring text, jint type)
{
    Line l;
    begin(&l, env, "LocalPushNotifications.processGenericNotification");
    arg_bool(&l, inForeground);
    arg_num(&l, worldID);
    arg_num(&l, genericID);
    arg_str(&l, text);
    arg_num(&l, type);
    emit(&l);
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_LocalPushNotifications_processRemoteNotification(JNIEnv *env, jclass c, jboolean inForeground, jint mode, jlong worldID, jlong genericID, jstring text, jstring locaKey)
{
    Line l;
    begin(&l, env, "LocalPushNotifications.processRemoteNotification");
    arg_bool(&l, inForeground);
    arg_num(&l, mode);
    arg_num(&l, worldID);
    arg_num(&l, genericID);
    arg_str(&l, text);
    arg_str(&l, locaKey);
    emit(&l);
}

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.MelvezoWrapper
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollNotAvailable(JNIEnv *env, jclass c, jint retval)
{ Line l; begin(&l, env, "MelvezoWrapper.pollNotAvailable"); arg_num(&l, retval); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollIsReady(JNIEnv *env, jclass c, jobjectArray polls)
{ Line l; begin(&l, env, "MelvezoWrapper.pollIsReady"); arg_objs(&l, polls); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollWillShow(JNIEnv *env, jclass c, jobject poll)
{ Line l; begin(&l, env, "MelvezoWrapper.pollWillShow"); arg_obj(&l, poll); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollDidShow(JNIEnv *env, jclass c, jobject poll)
{ Line l; begin(&l, env, "MelvezoWrapper.pollDidShow"); arg_obj(&l, poll); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollWillDismiss(JNIEnv *env, jclass c, jobject poll)
{ Line l; begin(&l, env, "MelvezoWrapper.pollWillDismiss"); arg_obj(&l, poll); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollDidDismiss(JNIEnv *env, jclass c, jobject poll)
{ Line l; begin(&l, env, "MelvezoWrapper.pollDidDismiss"); arg_obj(&l, poll); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollDidResponded(JNIEnv *env, jclass c, jobject poll)
{ Line l; begin(&l, env, "MelvezoWrapper.pollDidResponded"); arg_obj(&l, poll); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MelvezoWrapper_pollDidSkipped(JNIEnv *env, jclass c, jobject poll)
{ Line l; begin(&l, env, "MelvezoWrapper.pollDidSkipped"); arg_obj(&l, poll); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.MoviePlayer
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MoviePlayer_init(JNIEnv *env, jclass c)
{ log_call(env, "MoviePlayer.init"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_MoviePlayer_stopVideo(JNIEnv *env, jclass c, jlong clsPtr)
{ Line l; begin(&l, env, "MoviePlayer.stopVideo"); arg_num(&l, clsPtr); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.PlatformTextboxItem (all but init are instance methods)
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_PlatformTextboxItem_init(JNIEnv *env, jclass c)
{ log_call(env, "PlatformTextboxItem.init"); }

JNIEXPORT jboolean JNICALL Java_net_syvevo_gofa_PlatformTextboxItem_textFilter(JNIEnv *env, jobject self, jlong cClassPointer, jstring newText)
{
    Line l;
    begin(&l, env, "PlatformTextboxItem.textFilter");
    arg_num(&l, cClassPointer);
    arg_str(&l, newText);
    emit(&l);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_net_syvevo_gofa_PlatformTextboxItem_textChanged(JNIEnv *env, jobject self, jlong cClassPointer)
{ Line l; begin(&l, env, "PlatformTextboxItem.textChanged"); arg_num(&l, cClassPointer); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_PlatformTextboxItem_didBeginEditing(JNIEnv *env, jobject self, jlong cClassPointer)
{ Line l; begin(&l, env, "PlatformTextboxItem.didBeginEditing"); arg_num(&l, cClassPointer); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_PlatformTextboxItem_didEndEditing(JNIEnv *env, jobject self, jlong cClassPointer)
{ Line l; begin(&l, env, "PlatformTextboxItem.didEndEditing"); arg_num(&l, cClassPointer); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_PlatformTextboxItem_editingConfirmed(JNIEnv *env, jobject self, jlong cClassPointer)
{ Line l; begin(&l, env, "PlatformTextboxItem.editingConfirmed"); arg_num(&l, cClassPointer); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_PlatformTextboxItem_keyboardWillBeShown(JNIEnv *env, jobject self, jlong cClassPointer, jfloat keyboardHeight)
{ Line l; begin(&l, env, "PlatformTextboxItem.keyboardWillBeShown"); arg_num(&l, cClassPointer); arg_real(&l, keyboardHeight); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.branch.BranchWrapper
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_branch_BranchWrapper_processedInputParamsSignal(JNIEnv *env, jclass c, jint userId, jint worldId)
{ Line l; begin(&l, env, "BranchWrapper.processedInputParamsSignal"); arg_num(&l, userId); arg_num(&l, worldId); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_branch_BranchWrapper_processedInputParamsErrorSignal(JNIEnv *env, jclass c, jstring errorMsg)
{ Line l; begin(&l, env, "BranchWrapper.processedInputParamsErrorSignal"); arg_str(&l, errorMsg); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_branch_BranchWrapper_urlGeneratedSignal(JNIEnv *env, jclass c, jstring url)
{ Line l; begin(&l, env, "BranchWrapper.urlGeneratedSignal"); arg_str(&l, url); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_branch_BranchWrapper_urlGeneratedErrorSignal(JNIEnv *env, jclass c, jstring errorMsg)
{ Line l; begin(&l, env, "BranchWrapper.urlGeneratedErrorSignal"); arg_str(&l, errorMsg); emit(&l); }

/* ---------------------------------------------------------------------------
 * net.syvevo.gofa.marketing.fyber.FyberWrapper
 * ------------------------------------------------------------------------- */

JNIEXPORT void JNICALL Java_net_syvevo_gofa_marketing_fyber_FyberWrapper_offerErrorOccured(JNIEnv *env, jclass c)
{ log_call(env, "FyberWrapper.offerErrorOccured"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_marketing_fyber_FyberWrapper_isOfferAvailable(JNIEnv *env, jclass c, jboolean isOfferAvailable)
{ Line l; begin(&l, env, "FyberWrapper.isOfferAvailable"); arg_bool(&l, isOfferAvailable); emit(&l); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_marketing_fyber_FyberWrapper_videoPlaybackAborted(JNIEnv *env, jclass c)
{ log_call(env, "FyberWrapper.videoPlaybackAborted"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_marketing_fyber_FyberWrapper_videoPlaybackCompleted(JNIEnv *env, jclass c)
{ log_call(env, "FyberWrapper.videoPlaybackCompleted"); }

JNIEXPORT void JNICALL Java_net_syvevo_gofa_marketing_fyber_FyberWrapper_videoPlaybackErrorOccured(JNIEnv *env, jclass c)
{ log_call(env, "FyberWrapper.videoPlaybackErrorOccured"); }
