/*
 * Stand-in for the game's native library libcocos2dcpp (cocos2d-x C++ game): no game, only
 * the JNI functions BridaLix calls. It keeps what it is told in static state, prints one line
 * per call through Java's System.out.println, and answers nativeGetString(type):
 *   0 package name, 1 version name, 2 version code, 3 app name, 4 pay type,
 *   5 pay numbers "a,b,c", 6 pay flags "once,20,29" (e.g. "1,0,1"),
 *   7 coin history, comma-separated ("" when none), 8 "1" if exit was asked else "0",
 *   9 web-prize success count; any other type "".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char pkgName[256], verName[256], appName[256];
static int verCode, payType, payNo[3], payOnce, pay20, pay29, webPrizes, exitAsked;
static char coins[4096];

static void say(JNIEnv *env, const char *line)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jclass ps = (*env)->FindClass(env, "java/io/PrintStream");
	jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, sys, outId);
	jmethodID println = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, s);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, ps);
	(*env)->DeleteLocalRef(env, sys);
}

#define SAY(...) do { char b_[1024]; snprintf(b_, sizeof b_, "cocos2dcpp: " __VA_ARGS__); say(env, b_); } while (0)
#define FN(name) JNIEXPORT void JNICALL Java_com_BridaLix_org_BridaLix_##name

static int boolOf(JNIEnv *env, jobject b)
{
	if (b == NULL)
		return 0;
	jclass c = (*env)->FindClass(env, "java/lang/Boolean");
	jmethodID m = (*env)->GetMethodID(env, c, "booleanValue", "()Z");
	(*env)->DeleteLocalRef(env, c);
	jboolean v = (*env)->CallBooleanMethod(env, b, m);
	return !(*env)->ExceptionCheck(env) && v;
}

static void copyStr(JNIEnv *env, jstring s, char *dst, size_t size)
{
	dst[0] = 0;
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(dst, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

FN(nativePayOnce)(JNIEnv *env, jclass cls, jobject on) { payOnce = boolOf(env, on); SAY("payOnce %d", payOnce); }
FN(nativePay20)(JNIEnv *env, jclass cls, jobject on) { pay20 = boolOf(env, on); SAY("pay20 %d", pay20); }
FN(nativePay29)(JNIEnv *env, jclass cls, jobject on) { pay29 = boolOf(env, on); SAY("pay29 %d", pay29); }

FN(nativePayNo)(JNIEnv *env, jclass cls, jint type, jint p1, jint p2)
{
	payNo[0] = type; payNo[1] = p1; payNo[2] = p2;
	SAY("payNo %d,%d,%d", type, p1, p2);
}

FN(nativePayType)(JNIEnv *env, jclass cls, jint type) { payType = type; SAY("payType %d", type); }
FN(nativeWebPrizeSuccess)(JNIEnv *env, jclass cls) { webPrizes++; SAY("webPrizeSuccess %d", webPrizes); }

FN(nativeGetPackageInfo)(JNIEnv *env, jclass cls, jstring pkg, jstring ver, jint code, jstring app)
{
	copyStr(env, pkg, pkgName, sizeof pkgName);
	copyStr(env, ver, verName, sizeof verName);
	copyStr(env, app, appName, sizeof appName);
	verCode = code;
	SAY("packageInfo %s %s %d %s", pkgName, verName, verCode, appName);
}

FN(nativeAddCoin)(JNIEnv *env, jclass cls, jint add)
{
	char item[16];
	size_t n = strlen(coins);
	snprintf(item, sizeof item, n ? ",%d" : "%d", add);
	if (n + strlen(item) < sizeof coins) /* a full history keeps its first values */
		strcat(coins, item);
	SAY("addCoin %d", add);
}

FN(nativeExit)(JNIEnv *env, jclass cls) { exitAsked = 1; SAY("exit (the game would end here)"); }

JNIEXPORT jstring JNICALL Java_com_BridaLix_org_BridaLix_nativeGetString(JNIEnv *env, jclass cls, jint type)
{
	char b[4096] = "";
	switch (type) {
	case 0: snprintf(b, sizeof b, "%s", pkgName); break;
	case 1: snprintf(b, sizeof b, "%s", verName); break;
	case 2: snprintf(b, sizeof b, "%d", verCode); break;
	case 3: snprintf(b, sizeof b, "%s", appName); break;
	case 4: snprintf(b, sizeof b, "%d", payType); break;
	case 5: snprintf(b, sizeof b, "%d,%d,%d", payNo[0], payNo[1], payNo[2]); break;
	case 6: snprintf(b, sizeof b, "%d,%d,%d", payOnce, pay20, pay29); break;
	case 7: snprintf(b, sizeof b, "%s", coins); break;
	case 8: snprintf(b, sizeof b, "%d", exitAsked); break;
	case 9: snprintf(b, sizeof b, "%d", webPrizes); break;
	}
	return (*env)->NewStringUTF(env, b);
}
