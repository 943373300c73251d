/*
 * Stand-in for the native JavaScript engine behind com.solvavo.vmintf.KonyJSVM and
 * com.solvavo.vm.Function.executeJS. It runs no script: each native method reports, through
 * android.util.Log (tag "KonyJSVM"), what it is handed, and answers no values.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void log_line(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "KonyJSVM");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
}

JNIEXPORT void JNICALL Java_com_solvavo_vmintf_KonyJSVM_registerSignalHandler(JNIEnv *env, jclass c) {
    log_line(env, "registerSignalHandler");
}

JNIEXPORT void JNICALL Java_com_solvavo_vmintf_KonyJSVM_disposePersistent(JNIEnv *env, jclass c, jlong id) {
    char line[64];
    snprintf(line, sizeof line, "disposePersistent %lld", (long long) id);
    log_line(env, line);
}

JNIEXPORT jobjectArray JNICALL Java_com_solvavo_vm_Function_executeJS(JNIEnv *env, jobject self, jlong func, jobjectArray vals, jlong callback) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID value_of = (*env)->GetStaticMethodID(env, string_class, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    char line[4096];
    jsize n = vals ? (*env)->GetArrayLength(env, vals) : 0;
    snprintf(line, sizeof line, "executeJS function %lld callback %lld args", (long long) func, (long long) callback);
    for (jsize i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, vals, i);
        jstring s = (*env)->CallStaticObjectMethod(env, string_class, value_of, o);
        const char *c = (*env)->GetStringUTFChars(env, s, 0);
        size_t used = strlen(line);
        snprintf(line + used, sizeof line - used, " [%s]", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    log_line(env, line);
    return NULL;
}
