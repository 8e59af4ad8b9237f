/*
 * Stand-in for the native script engine: only the two JNI functions that
 * com.zenvania.core.TEngine declares. The test build compiles it into target/libtengine.so.
 */
#include <jni.h>

#define TENGINE_VERSION "1.0.0-stub"
#define TENGINE_VERSION_CODE 100

JNIEXPORT jstring JNICALL Java_com_zenvania_core_TEngine_getVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, TENGINE_VERSION);
}

JNIEXPORT jint JNICALL Java_com_zenvania_core_TEngine_getVersionCode(JNIEnv *env, jclass cls)
{
	return TENGINE_VERSION_CODE;
}
