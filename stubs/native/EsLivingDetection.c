/*
 * Stand-in for the vendor's native liveness engine, whose Android binary can't be had; the pom
 * builds it for this machine. It keeps one session and answers each frame from that frame alone:
 *   0      empty token, or a frame shorter than its size (NV21/YUV w*h*3/2 bytes, RGB w*h*3)
 *   -96    mean brightness under DARK: image not available
 *   1..79  a bright frame of an action step titled "title_<ACTION_TITLES[digit % 5]>"; the
 *          token's leading digits are the steps, FRAMES_PER_STEP frames each
 *   -98    the last frame of a step that another follows
 *   -97    the last frame of the last step, or the frame after -95/-94: data is a JSON array of
 *          COLORS colours from PALETTE, picked by the token's characters
 *   80..99 a bright frame, kept under its colour index ("color")
 *   -95    a frame more than FAR off the last one of its colour: colours restart
 *   -94    PAUSE_FRAMES dark frames in a row during colours: colours pause
 *   100    every colour has frames: data holds the colours and each one's mean brightness
 * A new token, or a frame after 100, starts a new session. verifyInit answers with
 * JNIUtil.getDeviceID as message and JNIUtil.getInitMsg as data.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DARK 40
#define FAR 60
#define FRAMES_PER_STEP 3
#define PAUSE_FRAMES 3
#define COLORS 3

enum { ACTIONS, ANNOUNCE, COLOR, DONE };

static const char *const ACTION_TITLES[] = {"face_front", "blink", "open_mouth", "shake_head", "nod_head"};
static const char *const PALETTE[] = {"#FF0000", "#00FF00", "#0000FF", "#FFFF00", "#00FFFF", "#FF00FF"};

static char session[256], colors[64];
static int stage = DONE, steps, step, frames, darkFrames;
static long brightnessSum[COLORS];
static int frameCount[COLORS], lastBrightness[COLORS];

static jobject result(JNIEnv *env, int process, jstring msg, jstring data) {
    jclass cls = (*env)->FindClass(env, "com/valmeza/livingdetection/jni/LDTResult");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, process, msg, data);
}

static jobject answer(JNIEnv *env, int process, const char *msg, const char *data) {
    return result(env, process, (*env)->NewStringUTF(env, msg), data ? (*env)->NewStringUTF(env, data) : NULL);
}

static void startSession(const char *token) {
    unsigned hash = 0;
    snprintf(session, sizeof session, "%s", token);
    stage = ACTIONS;
    step = frames = 0;
    for (steps = 0; token[steps] >= '0' && token[steps] <= '9'; steps++);
    for (const char *c = token; *c; c++) hash += (unsigned char) *c;
    snprintf(colors, sizeof colors, "[\"%s\",\"%s\",\"%s\"]", PALETTE[hash % 6], PALETTE[(hash + 2) % 6], PALETTE[(hash + 4) % 6]);
}

static jobject announceColors(JNIEnv *env) {
    memset(brightnessSum, 0, sizeof brightnessSum);
    memset(frameCount, 0, sizeof frameCount);
    darkFrames = 0;
    stage = COLOR;
    return answer(env, -97, "color", colors);
}

static jobject next(JNIEnv *env, const char *token, int brightness, int colorIndex) {
    char msg[32], data[160];
    int seen = 0;
    if (strncmp(token, session, sizeof session - 1) != 0 || stage == DONE) startSession(token);
    if (stage == ANNOUNCE) return announceColors(env);
    if (brightness < DARK) {
        if (stage == COLOR && ++darkFrames >= PAUSE_FRAMES) {
            stage = ANNOUNCE;
            return answer(env, -94, "title_color_pause", NULL);
        }
        return answer(env, -96, "title_too_dark", NULL);
    }
    darkFrames = 0;
    if (stage == ACTIONS) {
        if (step < steps && ++frames < FRAMES_PER_STEP) {
            snprintf(msg, sizeof msg, "title_%s", ACTION_TITLES[(session[step] - '0') % 5]);
            return answer(env, 1 + 78 * (step * FRAMES_PER_STEP + frames) / (steps * FRAMES_PER_STEP), msg, NULL);
        }
        frames = 0;
        if (++step < steps) return answer(env, -98, "title_next_step", NULL);
        return announceColors(env);
    }
    if (colorIndex >= 0 && colorIndex < COLORS) {
        if (frameCount[colorIndex] && abs(brightness - lastBrightness[colorIndex]) > FAR) {
            stage = ANNOUNCE;
            return answer(env, -95, "title_color_restart", NULL);
        }
        brightnessSum[colorIndex] += brightness;
        frameCount[colorIndex]++;
        lastBrightness[colorIndex] = brightness;
    }
    for (int i = 0; i < COLORS; i++) seen += frameCount[i] > 0;
    if (seen < COLORS) return answer(env, 80 + 19 * seen / COLORS, "color", NULL);
    stage = DONE;
    snprintf(data, sizeof data, "{\"colors\":%s,\"brightness\":[%ld,%ld,%ld]}", colors,
             brightnessSum[0] / frameCount[0], brightnessSum[1] / frameCount[1], brightnessSum[2] / frameCount[2]);
    return answer(env, 100, "title_living_success", data);
}

/* rgb: 3 bytes a pixel, averaged; otherwise the width * height luma bytes come first */
static jobject detect(JNIEnv *env, jstring jtoken, jbyteArray frame, jint width, jint height, jint colorIndex, int rgb) {
    long pixels = (long) width * height;
    long total = 0;
    jobject answered;
    const char *token;
    unsigned char *bytes;
    if (jtoken == NULL || (*env)->GetStringUTFLength(env, jtoken) == 0) return answer(env, 0, "token is empty", NULL);
    if (frame == NULL || pixels <= 0 || (*env)->GetArrayLength(env, frame) < (rgb ? pixels * 3 : pixels * 3 / 2))
        return answer(env, 0, "frame is shorter than its size", NULL);
    bytes = (unsigned char *) (*env)->GetByteArrayElements(env, frame, NULL);
    for (long i = 0; i < pixels; i++) {
        total += rgb ? (bytes[3 * i] + bytes[3 * i + 1] + bytes[3 * i + 2]) / 3 : bytes[i];
    }
    (*env)->ReleaseByteArrayElements(env, frame, (jbyte *) bytes, JNI_ABORT);
    token = (*env)->GetStringUTFChars(env, jtoken, NULL);
    answered = next(env, token, (int) (total / pixels), colorIndex);
    (*env)->ReleaseStringUTFChars(env, jtoken, token);
    return answered;
}

JNIEXPORT void JNICALL Java_com_valmeza_livingdetection_jni_EsLivingDetection_init(JNIEnv *env, jclass cls) {
    session[0] = '\0';
    stage = DONE;
}

static jstring callJNIUtil(JNIEnv *env, const char *method, jobject context) {
    jclass util = (*env)->FindClass(env, "com/valmeza/livingdetection/jni/JNIUtil");
    jmethodID id = (*env)->GetStaticMethodID(env, util, method, "(Landroid/content/Context;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, util, id, context);
}

JNIEXPORT jobject JNICALL Java_com_valmeza_livingdetection_jni_EsLivingDetection_verifyInit(JNIEnv *env, jclass cls, jobject context, jint compareType) {
    return result(env, 100, callJNIUtil(env, "getDeviceID", context), callJNIUtil(env, "getInitMsg", context));
}

#define DETECT(name, rgb) \
    JNIEXPORT jobject JNICALL Java_com_valmeza_livingdetection_jni_EsLivingDetection_##name(JNIEnv *env, jclass cls, \
            jobject context, jstring token, jbyteArray frame, jint width, jint height, jint colorIndex) { \
        return detect(env, token, frame, width, height, colorIndex, rgb); \
    }

DETECT(startDetect, 0)
DETECT(startDetectWithYUVData, 0)
DETECT(startDetectWithRGBData, 1)
