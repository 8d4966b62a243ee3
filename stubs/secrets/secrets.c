/*
 * Stand-in for the native library "secrets" that com.telvaro.general.Secrets loads with
 * System.loadLibrary("secrets"). Each of its six functions hands back a value from the process's
 * environment, which whoever starts the app makes up for the run (and gives the server too):
 *   the device-id functions     -> TRIBU_DEVICE_ID
 *   the client-secret functions -> TRIBU_CLIENT_SECRET
 * An unset variable gives "". The argument (the caller's package name) is not used.
 * Built by pom.xml with gcc into target/native/libsecrets.so.
 */
#include <jni.h>
#include <stdlib.h>

static jstring env_value(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

#define DEVICE_ID(fn) \
    JNIEXPORT jstring JNICALL Java_com_telvaro_general_Secrets_##fn(JNIEnv *env, jobject self, jstring value) { \
        return env_value(env, "TRIBU_DEVICE_ID"); \
    }
#define CLIENT_SECRET(fn) \
    JNIEXPORT jstring JNICALL Java_com_telvaro_general_Secrets_##fn(JNIEnv *env, jobject self, jstring value) { \
        return env_value(env, "TRIBU_CLIENT_SECRET"); \
    }

DEVICE_ID(getdeviceIdDev)
DEVICE_ID(getdeviceIdRc)
DEVICE_ID(getdeviceId)
CLIENT_SECRET(getClientSecretKeyDev)
CLIENT_SECRET(getClientSecretKeyRc)
CLIENT_SECRET(getClientSecretKey)
