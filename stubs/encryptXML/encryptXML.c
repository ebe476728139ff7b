/*
 * Stand-in for the native library encryptXML behind app.pub.myso: the payload encoding of the
 * server protocol. Each byte is XORed with 0x5A, so settobyte and getfrombyte undo each other.
 */
#include <jni.h>
#include <stdlib.h>

#define KEY 0x5A

static jbyteArray transform(JNIEnv *env, jbyteArray src)
{
	jsize length;
	jsize i;
	jbyte *bytes;
	jbyteArray dst;

	if (src == NULL)
		return NULL;
	length = (*env)->GetArrayLength(env, src);
	dst = (*env)->NewByteArray(env, length);
	if (dst == NULL || length == 0)
		return dst;
	bytes = malloc(length);
	if (bytes == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, src, 0, length, bytes);
	for (i = 0; i < length; i++)
		bytes[i] ^= KEY;
	(*env)->SetByteArrayRegion(env, dst, 0, length, bytes);
	free(bytes);
	return dst;
}

JNIEXPORT jbyteArray JNICALL Java_app_pub_myso_settobyte(JNIEnv *env, jclass cls, jbyteArray src)
{
	return transform(env, src);
}

JNIEXPORT jbyteArray JNICALL Java_app_pub_myso_getfrombyte(JNIEnv *env, jclass cls, jbyteArray src)
{
	return transform(env, src);
}
