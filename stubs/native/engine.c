/*
 * Stand-in for the game engine: the native code of libLauncher that com.telteza.AppThread loads
 * (System.loadLibrary("Launcher")). The real engine cannot be had; this plain library implements
 * the native methods of com.telteza.AppThread and com.telteza.JletView (those of com.telteza.io
 * live in io.c) so that the app starts, shows a frame and reports what it receives.
 *
 * Every call it receives is logged through android.util.Log.i("Engine", message), one line each:
 *   setCanvas <appW>x<appH> player <plX>,<plY> <plW>x<plH>
 *   initCanvas
 *   BhandleKeyEvent key=<keyCode> action=<actionCode>
 *   BhandleTouchPress id=<id> x=<x> y=<y>      (likewise BhandleTouchDrag, BhandleTouchRelease,
 *                                                BhandleMotionEvent)
 *   BhandleTouchRelease                         (JletView's, without arguments)
 *   BhandleBuyEvent event=<event> type=<type>
 *   BhandleNetEvent param=<param> type=<type>
 *   BhandleMediaEvent id=<mediaID>
 *   pltStart inner=<innerPath> external=<externalPath>
 *   pltStart res=<size of the resource pack in bytes>
 *   pltStart frame <w>x<h> lcd <plW>x<plH>
 *   pltPause / pltResume / pltFinish
 * Drawing calls (grtSetBitmap, grpDrawBitmap) come every frame and are not logged.
 *
 * pltStart takes the resource pack (AppThread.getResZip), asks the Java side for the view bitmap
 * (AppThread.createViewBitmap) and returns; the bitmaps the engine is asked to draw are filled
 * with one dark colour.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define LOG_TAG "Engine"
#define FRAME_COLOR ((jint) 0xFF203040u)
#define DEFAULT_W 240
#define DEFAULT_H 320

/* Sizes given by setCanvas; zero until it is called. */
static int app_w, app_h, pl_w, pl_h;

static jclass log_class;
static jmethodID log_i;
static jmethodID erase_color;
static jmethodID get_res_zip;
static jmethodID create_view_bitmap;

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
	char buf[1024];
	va_list ap;
	jstring tag, msg;

	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);

	if (log_class == NULL) {
		jclass cls = (*env)->FindClass(env, "android/util/Log");
		if (cls == NULL) {
			return;
		}
		log_i = (*env)->GetStaticMethodID(env, cls, "i",
				"(Ljava/lang/String;Ljava/lang/String;)I");
		log_class = (*env)->NewGlobalRef(env, cls);
		(*env)->DeleteLocalRef(env, cls);
	}
	tag = (*env)->NewStringUTF(env, LOG_TAG);
	msg = (*env)->NewStringUTF(env, buf);
	(*env)->CallStaticIntMethod(env, log_class, log_i, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
}

/* The UTF-8 text of a Java string, or NULL for a null string. */
static const char *utf(JNIEnv *env, jstring s)
{
	return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_utf(JNIEnv *env, jstring s, const char *c)
{
	if (s != NULL && c != NULL) {
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

static void fill_bitmap(JNIEnv *env, jobject bmp)
{
	if (bmp == NULL) {
		return;
	}
	if (erase_color == NULL) {
		jclass cls = (*env)->GetObjectClass(env, bmp);
		erase_color = (*env)->GetMethodID(env, cls, "eraseColor", "(I)V");
		(*env)->DeleteLocalRef(env, cls);
	}
	(*env)->CallVoidMethod(env, bmp, erase_color, FRAME_COLOR);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_grtSetBitmap(JNIEnv *env, jobject thiz,
		jobject bmp, jlong p)
{
	fill_bitmap(env, bmp);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_grpDrawBitmap(JNIEnv *env, jobject thiz,
		jobject bmp, jlong p)
{
	fill_bitmap(env, bmp);
}

JNIEXPORT jstring JNICALL Java_com_telteza_AppThread_getCString(JNIEnv *env, jobject thiz,
		jint fileId)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_setCanvas(JNIEnv *env, jobject thiz,
		jint appW, jint appH, jint plX, jint plY, jint plW, jint plH)
{
	app_w = appW;
	app_h = appH;
	pl_w = plW;
	pl_h = plH;
	engine_log(env, "setCanvas %dx%d player %d,%d %dx%d", appW, appH, plX, plY, plW, plH);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_initCanvas(JNIEnv *env, jobject thiz,
		jobject canvas)
{
	engine_log(env, "initCanvas");
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_BhandleBuyEvent(JNIEnv *env, jobject thiz,
		jint event, jstring type)
{
	const char *t = utf(env, type);
	engine_log(env, "BhandleBuyEvent event=%d type=%s", event, t == NULL ? "null" : t);
	release_utf(env, type, t);
}

JNIEXPORT jboolean JNICALL Java_com_telteza_AppThread_BhandleKeyEvent(JNIEnv *env, jobject thiz,
		jint keyCode, jint actionCode)
{
	engine_log(env, "BhandleKeyEvent key=%d action=%d", keyCode, actionCode);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_BhandleMediaEvent(JNIEnv *env, jobject thiz,
		jobject player, jint mediaID)
{
	engine_log(env, "BhandleMediaEvent id=%d", mediaID);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_BhandleMotionEvent(JNIEnv *env, jobject thiz,
		jint id, jint x, jint y)
{
	engine_log(env, "BhandleMotionEvent id=%d x=%d y=%d", id, x, y);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_BhandleNetEvent(JNIEnv *env, jobject thiz,
		jint param, jint type)
{
	engine_log(env, "BhandleNetEvent param=%d type=%d", param, type);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_BhandleTouchDrag(JNIEnv *env, jobject thiz,
		jint id, jint x, jint y)
{
	engine_log(env, "BhandleTouchDrag id=%d x=%d y=%d", id, x, y);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_BhandleTouchPress(JNIEnv *env, jobject thiz,
		jint id, jint x, jint y)
{
	engine_log(env, "BhandleTouchPress id=%d x=%d y=%d", id, x, y);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_BhandleTouchRelease(JNIEnv *env, jobject thiz,
		jint id, jint x, jint y)
{
	engine_log(env, "BhandleTouchRelease id=%d x=%d y=%d", id, x, y);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_pltStart(JNIEnv *env, jobject thiz,
		jstring innerPath, jstring externalPath)
{
	const char *in = utf(env, innerPath);
	const char *ex = utf(env, externalPath);
	jclass cls;
	jbyteArray res;
	int w, h, lw, lh;

	engine_log(env, "pltStart inner=%s external=%s", in == NULL ? "null" : in,
			ex == NULL ? "null" : ex);
	release_utf(env, innerPath, in);
	release_utf(env, externalPath, ex);

	if (get_res_zip == NULL) {
		cls = (*env)->GetObjectClass(env, thiz);
		get_res_zip = (*env)->GetMethodID(env, cls, "getResZip", "()[B");
		create_view_bitmap = (*env)->GetMethodID(env, cls, "createViewBitmap", "(IIII)V");
		(*env)->DeleteLocalRef(env, cls);
	}

	/* The resource pack: a missing one throws in Java, and the exception goes back to the caller. */
	res = (*env)->CallObjectMethod(env, thiz, get_res_zip);
	if ((*env)->ExceptionCheck(env)) {
		return;
	}
	engine_log(env, "pltStart res=%d", res == NULL ? 0 : (int) (*env)->GetArrayLength(env, res));
	if (res != NULL) {
		(*env)->DeleteLocalRef(env, res);
	}

	/* One frame: the view bitmap, sized from setCanvas or the default screen. */
	w = app_w > 0 ? app_w : DEFAULT_W;
	h = app_h > 0 ? app_h : DEFAULT_H;
	lw = pl_w > 0 ? pl_w : w;
	lh = pl_h > 0 ? pl_h : h;
	(*env)->CallVoidMethod(env, thiz, create_view_bitmap, w, h, lw, lh);
	if ((*env)->ExceptionCheck(env)) {
		return;
	}
	engine_log(env, "pltStart frame %dx%d lcd %dx%d", w, h, lw, lh);
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_pltPause(JNIEnv *env, jobject thiz)
{
	engine_log(env, "pltPause");
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_pltResume(JNIEnv *env, jobject thiz)
{
	engine_log(env, "pltResume");
}

JNIEXPORT void JNICALL Java_com_telteza_AppThread_pltFinish(JNIEnv *env, jobject thiz)
{
	engine_log(env, "pltFinish");
}

JNIEXPORT jint JNICALL Java_com_telteza_JletView_BhandleTouchRelease(JNIEnv *env, jobject thiz)
{
	engine_log(env, "BhandleTouchRelease");
	return 0;
}
