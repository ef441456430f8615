/* The strings that the app keeps in native code; the build passes each as a define. */
#include <jni.h>

#define STRING(name, value) JNIEXPORT jstring JNICALL Java_acr_browser_lightning_##name(JNIEnv *env, jobject this) { return (*env)->NewStringUTF(env, value); }

STRING(NativeCaller_updateStatusUrl, STATUS_URL)
STRING(NativeCaller_proxySsl, PROXY_SSL)
STRING(NativeCaller_proxyHttp, PROXY_HTTP)
STRING(NativeCaller_proxyUsername, PROXY_USERNAME)
STRING(SplashActivity_admobInterstitial, ADMOB_INTERSTITIAL)
