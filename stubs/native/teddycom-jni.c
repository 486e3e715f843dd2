/*
 * Stand-in for the native library teddycom-jni that ComManager loads: it hands out the key
 * seeds of the SDK's encryption. The seeds are this stand-in's own; the yellow-page server
 * stand-in (stubs/standin) derives its keys from the same values.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_calrorix_android_contacts_common_ComManager_getVer(JNIEnv *env, jclass clazz, jobject context) {
    return (*env)->NewStringUTF(env, "stand-in contact seed");
}

JNIEXPORT jstring JNICALL
Java_com_calrorix_android_contacts_common_ComManager_getSeal(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "stand-in seal");
}

JNIEXPORT jstring JNICALL
Java_com_calrorix_android_contacts_common_ComManager_getFileMask(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "stand-in file mask");
}

JNIEXPORT jstring JNICALL
Java_com_calrorix_android_contacts_common_ComManager_getPodow(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "stand-in podow");
}
