/*
 * Stand-in for libSelvalixNative, the adapter library that no registry serves. It holds only the
 * natives that CallbackAdapt's Java callers use: it keeps what it is given and logs each call
 * through android.util.Log, so a run shows it. checkTime is the SDK's expiry check and always
 * refuses.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jobject swapBuffers[2];
static int nextBuffer = 0;
static jint width, height, usingV4L2;

static void logLine(JNIEnv *env, const char *format, ...) {
    char text[512];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "SelvalixNative"),
                                (*env)->NewStringUTF(env, text));
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_selvalix_unityadapt_CallbackAdapt_##name

NATIVE(jint, checkTime)(JNIEnv *env, jclass cls) {
    logLine(env, "checkTime: out of date");
    return -1;
}

NATIVE(jint, debug)(JNIEnv *env, jclass cls, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    logLine(env, "debug: %s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return 0;
}

NATIVE(jint, SetSwapBuffer)(JNIEnv *env, jclass cls, jobject first, jobject second) {
    swapBuffers[0] = (*env)->NewGlobalRef(env, first);
    swapBuffers[1] = (*env)->NewGlobalRef(env, second);
    nextBuffer = 0;
    logLine(env, "SetSwapBuffer");
    return 0;
}

NATIVE(jint, DoSwapBuffer)(JNIEnv *env, jclass cls) {
    int index = nextBuffer;
    nextBuffer = 1 - nextBuffer;
    return index;
}

NATIVE(jint, RemoveSwapBuffer)(JNIEnv *env, jclass cls) {
    for (int i = 0; i < 2; i++) {
        if (swapBuffers[i] != NULL) {
            (*env)->DeleteGlobalRef(env, swapBuffers[i]);
            swapBuffers[i] = NULL;
        }
    }
    logLine(env, "RemoveSwapBuffer");
    return 0;
}

NATIVE(jint, SetResolution)(JNIEnv *env, jclass cls, jint w, jint h) {
    width = w;
    height = h;
    logLine(env, "SetResolution %d x %d", width, height);
    return 0;
}

NATIVE(jint, SetIsUsingV4L2)(JNIEnv *env, jclass cls, jboolean used) {
    usingV4L2 = used;
    logLine(env, "SetIsUsingV4L2 %s", usingV4L2 ? "true" : "false");
    return 0;
}

NATIVE(jint, init)(JNIEnv *env, jclass cls) {
    logLine(env, "init");
    return 0;
}

NATIVE(jint, InitPreviewCallBack)(JNIEnv *env, jclass cls) {
    logLine(env, "InitPreviewCallBack");
    return 0;
}

NATIVE(jint, homeKeyDown)(JNIEnv *env, jclass cls) {
    logLine(env, "homeKeyDown");
    return 0;
}
