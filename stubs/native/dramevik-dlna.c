/*
 * Stand-in for the native DLNA library libdramevik-dlna (a UPnP stack that talks to other
 * devices on the network). It exports the 12 JNI functions of
 * com.dramevik.dlna.DramevikDLNAJniProxy and hands each one over to the same-named static
 * method of the Java stand-in com.dramevik.dlna.NativeStandIn (stubs/java), which models the
 * network.
 */
#include <jni.h>

static JavaVM *vm;
static jclass standIn;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    vm = jvm;
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    jclass cls = (*env)->FindClass(env, "com/dramevik/dlna/NativeStandIn");
    if (cls == NULL)
        return JNI_ERR;
    standIn = (jclass) (*env)->NewGlobalRef(env, cls);
    return JNI_VERSION_1_6;
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    return (*env)->GetStaticMethodID(env, standIn, name, sig);
}

#define NAME(f) Java_com_dramevik_dlna_DramevikDLNAJniProxy__1##f

JNIEXPORT jboolean JNICALL NAME(enableLogPrint)(JNIEnv *env, jclass c, jboolean enable) {
    return (*env)->CallStaticBooleanMethod(env, standIn, method(env, "_enableLogPrint", "(Z)Z"), enable);
}

JNIEXPORT jint JNICALL NAME(stopMediaRender)(JNIEnv *env, jclass c) {
    return (*env)->CallStaticIntMethod(env, standIn, method(env, "_stopMediaRender", "()I"));
}

JNIEXPORT jint JNICALL NAME(startMediaRender)(JNIEnv *env, jclass c, jstring friendName, jstring udn) {
    return (*env)->CallStaticIntMethod(env, standIn,
            method(env, "_startMediaRender", "(Ljava/lang/String;Ljava/lang/String;)I"), friendName, udn);
}

#define ICON_SIG "(Ljava/lang/String;IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I"

JNIEXPORT jint JNICALL NAME(MediaRenderAddIcon)(JNIEnv *env, jclass c, jstring mimetype, jint width,
        jint height, jint depth, jstring prefix, jstring icon, jstring httproot) {
    return (*env)->CallStaticIntMethod(env, standIn, method(env, "_MediaRenderAddIcon", ICON_SIG),
            mimetype, width, height, depth, prefix, icon, httproot);
}

JNIEXPORT jboolean JNICALL NAME(responseGenaEvent)(JNIEnv *env, jclass c, jint cmd, jbyteArray action, jbyteArray msg) {
    return (*env)->CallStaticBooleanMethod(env, standIn, method(env, "_responseGenaEvent", "(I[B[B)Z"), cmd, action, msg);
}

JNIEXPORT jint JNICALL NAME(startDMC)(JNIEnv *env, jclass c) {
    return (*env)->CallStaticIntMethod(env, standIn, method(env, "_startDMC", "()I"));
}

JNIEXPORT jint JNICALL NAME(stopDMC)(JNIEnv *env, jclass c) {
    return (*env)->CallStaticIntMethod(env, standIn, method(env, "_stopDMC", "()I"));
}

JNIEXPORT jstring JNICALL NAME(DMCControlEvent)(JNIEnv *env, jclass c, jint cmd, jstring action, jstring value) {
    return (jstring) (*env)->CallStaticObjectMethod(env, standIn,
            method(env, "_DMCControlEvent", "(ILjava/lang/String;Ljava/lang/String;)Ljava/lang/String;"), cmd, action, value);
}

JNIEXPORT jint JNICALL NAME(startServer)(JNIEnv *env, jclass c, jstring iconPath, jstring prefix, jstring udn, jstring url) {
    return (*env)->CallStaticIntMethod(env, standIn,
            method(env, "_startServer", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I"),
            iconPath, prefix, udn, url);
}

JNIEXPORT jint JNICALL NAME(stopServer)(JNIEnv *env, jclass c) {
    return (*env)->CallStaticIntMethod(env, standIn, method(env, "_stopServer", "()I"));
}

JNIEXPORT jint JNICALL NAME(MediaServerAddIcon)(JNIEnv *env, jclass c, jstring mimetype, jint width,
        jint height, jint depth, jstring prefix, jstring icon, jstring httproot) {
    return (*env)->CallStaticIntMethod(env, standIn, method(env, "_MediaServerAddIcon", ICON_SIG),
            mimetype, width, height, depth, prefix, icon, httproot);
}

JNIEXPORT jint JNICALL NAME(setHttpServerUrl)(JNIEnv *env, jclass c, jstring url) {
    return (*env)->CallStaticIntMethod(env, standIn, method(env, "_setHttpServerUrl", "(Ljava/lang/String;)I"), url);
}
