/*
 * Stand-in for the game engine: the native library (libgame.so) whose JNI functions back the
 * natives of com.norlavex.lib.DemoRenderer and com.norlavex.lib.DemoGLSurfaceView. It runs no
 * game and draws nothing; it lets the host run and shows what the host tells it:
 * - nativeSetString keeps each name/value pair. Once "path" is set (the resource folder),
 *   <path>/engine_calls.log gets one line per pair whose value is new ("nativeSetString name
 *   value"), and the pairs kept before path are written then.
 * - nativeGetMessage returns the next line of <path>/engine_commands.txt, one engine command per
 *   line ("" when there is none). A line "state N" is no command: it sets the result of the next
 *   nativeGetInputState (1 otherwise) and that call returns "".
 * - nativeInit returns true. nativeRunScript, nativeSendResult and the input and lifecycle
 *   natives append one line each to engine_calls.log: the native's name and its arguments.
 * It prints nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PAIRS 128
#define MAX_TEXT 4096

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *names[MAX_PAIRS];
static char *values[MAX_PAIRS];
static int pair_count = 0;
static char path[MAX_TEXT] = "";
static long command_offset = 0;
static int next_input_state = 1;

static void log_line_locked(const char *format, ...)
{
    char file_name[MAX_TEXT + 32];
    FILE *file;
    va_list args;
    if (path[0] == '\0') {
        return;
    }
    snprintf(file_name, sizeof(file_name), "%s/engine_calls.log", path);
    file = fopen(file_name, "a");
    if (file == NULL) {
        return;
    }
    va_start(args, format);
    vfprintf(file, format, args);
    va_end(args);
    fputc('\n', file);
    fclose(file);
}

#define LOG_CALL(...) do { pthread_mutex_lock(&lock); log_line_locked(__VA_ARGS__); pthread_mutex_unlock(&lock); } while (0)

/* Copies a Java string into buffer (UTF-8, cut to the buffer's size). */
static const char *text(JNIEnv *env, jstring value, char *buffer, size_t size)
{
    const char *chars;
    buffer[0] = '\0';
    if (value == NULL) {
        return buffer;
    }
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars != NULL) {
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return buffer;
}

/* ---- com.norlavex.lib.DemoGLSurfaceView ---- */

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetString(JNIEnv *env, jclass clazz, jstring jname, jstring jvalue)
{
    char name[MAX_TEXT], value[MAX_TEXT];
    int i;
    text(env, jname, name, sizeof(name));
    text(env, jvalue, value, sizeof(value));
    pthread_mutex_lock(&lock);
    for (i = 0; i < pair_count; i++) {
        if (strcmp(names[i], name) == 0) {
            break;
        }
    }
    if (i < pair_count && strcmp(values[i], value) == 0) {
        pthread_mutex_unlock(&lock);
        return;
    }
    if (i == pair_count) {
        if (pair_count == MAX_PAIRS) {
            pthread_mutex_unlock(&lock);
            return;
        }
        names[i] = strdup(name);
        values[i] = NULL;
        pair_count++;
    }
    free(values[i]);
    values[i] = strdup(value);
    if (strcmp(name, "path") == 0) {
        int k;
        snprintf(path, sizeof(path), "%s", value);
        command_offset = 0;
        next_input_state = 1;
        for (k = 0; k < pair_count; k++) {
            log_line_locked("nativeSetString %s %s", names[k], values[k]);
        }
    } else {
        log_line_locked("nativeSetString %s %s", name, value);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyDown(JNIEnv *env, jclass clazz, jint key_code)
{
    LOG_CALL("nativeKeyDown %d", key_code);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyUp(JNIEnv *env, jclass clazz, jint key_code)
{
    LOG_CALL("nativeKeyUp %d", key_code);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyRock(JNIEnv *env, jclass clazz, jint half_x, jint half_y)
{
    LOG_CALL("nativeKeyRock %d %d", half_x, half_y);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyRockSecond(JNIEnv *env, jclass clazz, jint half_x, jint half_y)
{
    LOG_CALL("nativeKeyRockSecond %d %d", half_x, half_y);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerPressed(JNIEnv *env, jclass clazz, jint id, jint x, jint y)
{
    LOG_CALL("nativePointerPressed %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerReleased(JNIEnv *env, jclass clazz, jint id, jint x, jint y)
{
    LOG_CALL("nativePointerReleased %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerDragged(JNIEnv *env, jclass clazz, jint id, jint x, jint y)
{
    LOG_CALL("nativePointerDragged %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePause(JNIEnv *env, jclass clazz)
{
    LOG_CALL("nativePause");
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeResume(JNIEnv *env, jclass clazz)
{
    LOG_CALL("nativeResume");
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeStop(JNIEnv *env, jclass clazz)
{
    LOG_CALL("nativeStop");
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetGyro(JNIEnv *env, jclass clazz, jfloat x, jfloat y, jfloat z)
{
    LOG_CALL("nativeSetGyro %g %g %g", x, y, z);
}

/* ---- com.norlavex.lib.DemoRenderer ---- */

JNIEXPORT jboolean JNICALL Java_com_norlavex_lib_DemoRenderer_nativeInit(JNIEnv *env, jclass clazz, jint width, jint height)
{
    LOG_CALL("nativeInit %d %d", width, height);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeRender(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeDone(JNIEnv *env, jclass clazz)
{
    LOG_CALL("nativeDone");
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeRunScript(JNIEnv *env, jclass clazz, jstring jname, jstring jcontent)
{
    char name[MAX_TEXT], content[MAX_TEXT];
    text(env, jname, name, sizeof(name));
    text(env, jcontent, content, sizeof(content));
    LOG_CALL("nativeRunScript %s %s", name, content);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeSendResult(JNIEnv *env, jclass clazz, jstring jresult)
{
    char result[MAX_TEXT];
    text(env, jresult, result, sizeof(result));
    LOG_CALL("nativeSendResult %s", result);
}

JNIEXPORT jint JNICALL Java_com_norlavex_lib_DemoRenderer_nativeGetInputState(JNIEnv *env, jclass clazz)
{
    jint state;
    pthread_mutex_lock(&lock);
    state = next_input_state;
    next_input_state = 1;
    pthread_mutex_unlock(&lock);
    return state;
}

JNIEXPORT jstring JNICALL Java_com_norlavex_lib_DemoRenderer_nativeGetMessage(JNIEnv *env, jclass clazz)
{
    char file_name[MAX_TEXT + 32];
    char line[MAX_TEXT];
    size_t length;
    FILE *file;
    line[0] = '\0';
    pthread_mutex_lock(&lock);
    if (path[0] != '\0') {
        snprintf(file_name, sizeof(file_name), "%s/engine_commands.txt", path);
        file = fopen(file_name, "r");
        if (file != NULL) {
            if (fseek(file, command_offset, SEEK_SET) == 0 && fgets(line, sizeof(line), file) != NULL) {
                command_offset = ftell(file);
            } else {
                line[0] = '\0';
            }
            fclose(file);
        }
    }
    length = strlen(line);
    while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r')) {
        line[--length] = '\0';
    }
    if (strncmp(line, "state ", 6) == 0) {
        next_input_state = atoi(line + 6);
        line[0] = '\0';
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, line);
}
