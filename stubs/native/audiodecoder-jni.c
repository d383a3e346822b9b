/* Stand-in for the missing audiodecoder-jni library (the audio watermark decoder of the proximity SDK):
 * its decode functions find no signal; isValidNearer makes its ratio check. */
#include <jni.h>

/* bit -1 (none decided) and energy 0 for both channels */
static jshortArray no_bits(JNIEnv *env)
{
    jshort v[4] = { -1, 0, -1, 0 };
    jshortArray r = (*env)->NewShortArray(env, 4);
    if (r != NULL)
        (*env)->SetShortArrayRegion(env, r, 0, 4, v);
    return r;
}

JNIEXPORT jint JNICALL
Java_eu_jalvirix_hiengage_proximity_hiengageintegrated_Decoder_getValueNative(JNIEnv *env, jobject obj,
        jshortArray code, jint length)
{
    return -1;
}

JNIEXPORT jshortArray JNICALL
Java_eu_jalvirix_hiengage_proximity_hiengageintegrated_Decoder_fillBitNative12FloatInput(JNIEnv *env, jobject obj,
        jfloatArray floatsignal1, jfloatArray floatsignal2, jint length, jfloat kd)
{
    return no_bits(env);
}

JNIEXPORT jint JNICALL
Java_eu_jalvirix_hiengage_proximity_hiengageintegrated_Decoder_decodeAudioFunction(JNIEnv *env, jobject obj,
        jshortArray signal, jfloatArray floatsignal, jint length, jint fmax, jfloat s1, jfloat s2)
{
    return -1;
}

/* 1 when the nearer beacon is nearer by more than maxRatio of the farther one's distance, else 0 */
JNIEXPORT jint JNICALL
Java_eu_jalvirix_hiengage_proximity_hiengageintegrated_HiEngageBeaconListManager_isValidNearer(JNIEnv *env, jobject obj,
        jdouble nearerAccuracy, jdouble fartherAccuracy, jdouble maxRatio)
{
    if (fartherAccuracy <= 0)
        return 0;
    return (fartherAccuracy - nearerAccuracy) / fartherAccuracy > maxRatio ? 1 : 0;
}
