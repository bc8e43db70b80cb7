/*
 * Stand-in for the native game engine (libFarm2.so), which is not part of this repository.
 * It implements the native methods of ru.norrivik.engine.Engine so that the Java side runs:
 * each call prints its name and arguments on one line (also appended to the file named by
 * ENGINE_STUB_LOG, when set), and Render returns 0, so the game keeps running.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void report(const char *fmt, ...)
{
	va_list args;
	const char *path = getenv("ENGINE_STUB_LOG");
	va_start(args, fmt);
	vprintf(fmt, args);
	va_end(args);
	printf("\n");
	fflush(stdout);
	if (path != NULL) {
		FILE *f = fopen(path, "a");
		if (f != NULL) {
			va_start(args, fmt);
			vfprintf(f, fmt, args);
			va_end(args);
			fprintf(f, "\n");
			fclose(f);
		}
	}
}

static void reportText(JNIEnv *env, const char *name, const char *prefix, jstring text)
{
	const char *s = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
	report("%s(%s%s)", name, prefix, s == NULL ? "null" : s);
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, text, s);
}

#define ENGINE(name) JNICALL Java_ru_norrivik_engine_Engine_##name

JNIEXPORT void ENGINE(Exit)(JNIEnv *env, jclass cls) { report("Exit()"); }

JNIEXPORT void ENGINE(Init)(JNIEnv *env, jclass cls, jstring language) { reportText(env, "Init", "", language); }

JNIEXPORT void ENGINE(InitGraphics)(JNIEnv *env, jclass cls) { report("InitGraphics()"); }

JNIEXPORT void ENGINE(InputDialogEvent)(JNIEnv *env, jclass cls, jint res, jstring text)
{
	char prefix[32];
	snprintf(prefix, sizeof prefix, "%d, ", (int) res);
	reportText(env, "InputDialogEvent", prefix, text);
}

JNIEXPORT void ENGINE(PauseGame)(JNIEnv *env, jclass cls, jboolean resetGraphics)
{
	report("PauseGame(%s)", resetGraphics ? "true" : "false");
}

JNIEXPORT void ENGINE(KeyDownEvent)(JNIEnv *env, jclass cls, jint keyCode) { report("KeyDownEvent(%d)", (int) keyCode); }

JNIEXPORT void ENGINE(CharEvent)(JNIEnv *env, jclass cls, jint unicodeChar) { report("CharEvent(%d)", (int) unicodeChar); }

JNIEXPORT void ENGINE(MouseDown)(JNIEnv *env, jclass cls, jfloat x, jfloat y) { report("MouseDown(%g, %g)", x, y); }

JNIEXPORT void ENGINE(MouseMove)(JNIEnv *env, jclass cls, jfloat x, jfloat y) { report("MouseMove(%g, %g)", x, y); }

JNIEXPORT void ENGINE(MouseUp)(JNIEnv *env, jclass cls, jfloat x, jfloat y) { report("MouseUp(%g, %g)", x, y); }

JNIEXPORT jint ENGINE(Render)(JNIEnv *env, jclass cls) { report("Render()"); return 0; }

JNIEXPORT void ENGINE(Resize)(JNIEnv *env, jclass cls, jint width, jint height)
{
	report("Resize(%d, %d)", (int) width, (int) height);
}
