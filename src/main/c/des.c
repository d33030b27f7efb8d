/*
 * libdes: natives of com.evrovan.map.android.maps.location.jni.YxyDES.
 * encrypt(content, key): DES/ECB/PKCS5Padding of the UTF-8 content under the first 8 bytes of the key
 * (zero padded), as lowercase hex. decrypt(hex, key) undoes it; null when the input is not such text.
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <openssl/des.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_evrovan_map_android_maps_location_jni_YxyDES_##name

static int schedule(JNIEnv *env, jstring jkey, DES_key_schedule *ks) {
	DES_cblock k = {0};
	const char *key = jkey ? (*env)->GetStringUTFChars(env, jkey, NULL) : NULL;
	if (!key) return 0;
	memcpy(k, key, strnlen(key, 8));
	(*env)->ReleaseStringUTFChars(env, jkey, key);
	DES_set_key_unchecked(&k, ks);
	return 1;
}

JNIEXPORT jstring JNICALL FN(encrypt)(JNIEnv *env, jclass cls, jstring jcontent, jstring jkey) {
	DES_key_schedule ks;
	const char *content;
	if (!jcontent || !schedule(env, jkey, &ks) || !(content = (*env)->GetStringUTFChars(env, jcontent, NULL))) return NULL;
	size_t n = strlen(content), padded = n / 8 * 8 + 8;
	unsigned char *buf = malloc(padded);
	char *hex = malloc(padded * 2 + 1);
	memcpy(buf, content, n);
	memset(buf + n, (int)(padded - n), padded - n);
	(*env)->ReleaseStringUTFChars(env, jcontent, content);
	for (size_t i = 0; i < padded; i += 8)
		DES_ecb_encrypt((const_DES_cblock *)(buf + i), (DES_cblock *)(buf + i), &ks, DES_ENCRYPT);
	for (size_t i = 0; i < padded; i++) sprintf(hex + 2 * i, "%02x", buf[i]);
	jstring out = (*env)->NewStringUTF(env, hex);
	free(buf);
	free(hex);
	return out;
}

JNIEXPORT jstring JNICALL FN(decrypt)(JNIEnv *env, jclass cls, jstring jcontent, jstring jkey) {
	DES_key_schedule ks;
	const char *hex;
	if (!jcontent || !schedule(env, jkey, &ks) || !(hex = (*env)->GetStringUTFChars(env, jcontent, NULL))) return NULL;
	size_t n = strlen(hex) / 2;
	unsigned char *buf = malloc(n + 1);
	int ok = n > 0 && n % 8 == 0 && strlen(hex) == 2 * n;
	for (size_t i = 0; ok && i < n; i++) {
		unsigned v;
		ok = sscanf(hex + 2 * i, "%2x", &v) == 1;
		buf[i] = v;
	}
	(*env)->ReleaseStringUTFChars(env, jcontent, hex);
	for (size_t i = 0; ok && i < n; i += 8)
		DES_ecb_encrypt((const_DES_cblock *)(buf + i), (DES_cblock *)(buf + i), &ks, DES_DECRYPT);
	int pad = ok ? buf[n - 1] : 0;
	ok = ok && pad >= 1 && pad <= 8;
	jstring out = NULL;
	if (ok) {
		buf[n - pad] = 0;
		out = (*env)->NewStringUTF(env, (char *)buf);
	}
	free(buf);
	return out;
}
