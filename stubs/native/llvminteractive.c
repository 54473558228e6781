/* Plain stand-in for the native library llvminteractive, which MainActivity loads with
 * System.loadLibrary. The real library has no Java-side API; this one only loads. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
