/*
 * Stand-in for the native game engine (libClient.so), which is not to be had here. It keeps
 * what ClientJNI hands it and reports every call as one line through the engine's callback
 * MainActivity.logGameInfo, so that a run reads in the "KQ" log what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static char rootPath[512], writeablePath[512], account[256], name[256], deviceId[256];
static int inited, paused, verified;
static long frames;

static void report(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass cls = (*env)->FindClass(env, "com/alnevex/wawuworld/MainActivity");
	jmethodID log = (*env)->GetStaticMethodID(env, cls, "logGameInfo", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, log, (*env)->NewStringUTF(env, line));
}

static const char *keep(JNIEnv *env, jstring s, char *to, size_t size)
{
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	snprintf(to, size, "%s", chars ? chars : "");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, s, chars);
	return to;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_alnevex_wawuworld_ClientJNI_##name

JNI(void, rechargeResult)(JNIEnv *env, jclass c, jint code, jstring order, jstring channel, jstring extra)
{
	char o[256], ch[64], e[256];
	report(env, "engine: rechargeResult %d %s %s %s", code, keep(env, order, o, sizeof o),
	       keep(env, channel, ch, sizeof ch), keep(env, extra, e, sizeof e));
}

JNI(void, setRootPath)(JNIEnv *env, jclass c, jstring path)
{
	report(env, "engine: setRootPath %s", keep(env, path, rootPath, sizeof rootPath));
}

JNI(void, setWriteablePath)(JNIEnv *env, jclass c, jstring path)
{
	report(env, "engine: setWriteablePath %s", keep(env, path, writeablePath, sizeof writeablePath));
}

JNI(void, setAssetMgr)(JNIEnv *env, jclass c, jobject mgr)
{
	report(env, "engine: setAssetMgr %s", mgr ? "set" : "null");
}

JNI(void, init)(JNIEnv *env, jclass c)
{
	inited = 1;
	frames = 0;
	report(env, "engine: init root=%s writeable=%s", rootPath, writeablePath);
}

JNI(void, setNativeContext)(JNIEnv *env, jclass c, jobject context)
{
	report(env, "engine: setNativeContext %s", context ? "set" : "null");
}

JNI(void, onPause)(JNIEnv *env, jclass c)
{
	paused = 1;
	report(env, "engine: onPause");
}

JNI(void, onResume)(JNIEnv *env, jclass c)
{
	paused = 0;
	report(env, "engine: onResume");
}

JNI(void, update)(JNIEnv *env, jclass c)
{
	frames++;
	report(env, "engine: update frame %ld%s", frames, paused ? " (paused)" : "");
}

JNI(void, render)(JNIEnv *env, jclass c)
{
	report(env, "engine: render frame %ld", frames);
}

JNI(jboolean, IsEngineInited)(JNIEnv *env, jclass c)
{
	return inited ? JNI_TRUE : JNI_FALSE;
}

JNI(void, exitConfirm)(JNIEnv *env, jclass c)
{
	report(env, "engine: exitConfirm");
}

JNI(void, setPlateformAccount)(JNIEnv *env, jclass c, jstring s)
{
	report(env, "engine: setPlateformAccount %s", keep(env, s, account, sizeof account));
}

JNI(void, setPlateformName)(JNIEnv *env, jclass c, jstring s)
{
	report(env, "engine: setPlateformName %s", keep(env, s, name, sizeof name));
}

JNI(void, setIsVerifyAccount)(JNIEnv *env, jclass c, jint type, jboolean v)
{
	verified = v;
	report(env, "engine: setIsVerifyAccount %d %s for %s", type, verified ? "true" : "false", account);
}

JNI(void, setDeviceID)(JNIEnv *env, jclass c, jstring s)
{
	report(env, "engine: setDeviceID %s", keep(env, s, deviceId, sizeof deviceId));
}
