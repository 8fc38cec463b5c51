/* Stand-in for the game's native library "gs", whose own code is not in this project: only
 * what the Java side calls. The Maven build makes target/libgs.so of it. */
#include <jni.h>
#include <stdio.h>

static int musicStarts = 0;

JNIEXPORT void JNICALL
Java_uk_co_torvalia_gs_GsNativeActivity_notifyMp3Start(JNIEnv *env, jobject activity) {
    musicStarts++;
    fprintf(stderr, "gs: music started (%d)\n", musicStarts);
}
