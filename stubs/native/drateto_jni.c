/* gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libdrateto-1.so stubs/native/drateto_jni.c
 *
 * Stands in for the app's native library lib<so_name>-<so_ver>.so (libdrateto-1.so), which
 * com.drateto.jni.RunMain.Load loads and com.drateto.jni.DratetoJni binds to. It decodes nothing
 * of the real library: it has keys of its own and its own cipher (XTEA, 128-bit key, 64-bit
 * block), so that what one function of a pair encrypts, its pair decrypts:
 *   g / it, hi / id        XOR with a key stream (XTEA counter mode) of the key number's own key;
 *                          the key argument is not used (CryptUtil passes the data itself).
 *   c / e, enc_public / dec_public, enc_public_fast / dec_public_fast, enc_sec_fast / dec_sec_fast,
 *   CustomGroupENC / CustomGroupDEC
 *                          XTEA-CBC with PKCS#7 padding under the library's own keys (c/e ignore
 *                          the key argument for the same reason as g/it).
 *   a1 / f, b / d, a / d   XTEA-CBC under a key derived from the key argument (and key number).
 *   f0613a / f0613b, f0615b / f0615a
 *                          XTEA-CBC under a key derived from the key argument; the encrypting
 *                          side returns Base64 text, the decrypting side the plain text.
 *   doBehivaorAnalyzeEncrypt  XTEA-CBC under a key derived from the key argument.
 *   getPK                  a 32-byte digest of its five texts.
 *   k / l                  the library's own key texts (0 IV, 1 AES key, 2 zip password, 3 IMSI key).
 * The taco/dataco connection (setJNIEnv ... getD2QInfo) has no server here: checkJniConnect
 * answers -1 (not connected), so NetworkManager never sends through it, and the getters return
 * null. gg and h have no callers and are not provided.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ------------------------------------------------------------------ own keys */

static const char *KEY_TEXT[4] = {
    "494a40f793d10e33", "2789c76f2fa11d9c", "dc8d0485e4cb4181", "7ea6c7d7378997b0"
};
static const char *SEC_KEY_TEXT[4] = {
    "03c8854015b71ee3", "4541673cb197167d", "aa5a38aae23da0f2", "cdd390920838c227"
};

static const uint32_t K_XOR[4][4] = {
    {0xf8e8e97e, 0x14f9284b, 0x57c120ba, 0xe6f0cd1f},
    {0x5ec219dd, 0x2c9cd2df, 0x1670eac5, 0x03eca636},
    {0xfb8e8b65, 0xf91361c8, 0xda7ba47e, 0xedb46080},
    {0xfaf82067, 0xb27da702, 0xd0bd1987, 0x94723939}
};
static const uint32_t K_CBC[4] = {0x535b1af0, 0x3ed36901, 0x485dad7b, 0xbf29c047};
static const uint32_t K_PUBLIC[4] = {0xaa87a4ae, 0x82d53082, 0x4e3b3205, 0x23a9039a};
static const uint32_t K_PUBLIC_FAST[4] = {0xf4a09014, 0x14cc4d15, 0x9e489709, 0xe85b08cf};
static const uint32_t K_SEC_FAST[4] = {0xbc3796ae, 0x6ba13e0d, 0x727226ee, 0xa88b429c};
static const uint32_t K_GROUP[4] = {0x9565b86f, 0xead40ef9, 0x9a478a3e, 0x8f1f6f85};
static const uint32_t K_PK1[4] = {0x0d34f2cc, 0x4cca4ded, 0x172dddc2, 0xf4dd170e};
static const uint32_t K_PK2[4] = {0xfb9908ab, 0x5d836df5, 0x2e44edb8, 0x570bebac};
static const uint32_t K_BEHAVIOR[4] = {0xb83a0b03, 0x187a1b61, 0x223f9f22, 0xf1eed6ab};

/* ------------------------------------------------------------------ XTEA */

static void xtea_encrypt(const uint32_t k[4], uint32_t v[2]) {
    uint32_t v0 = v[0], v1 = v[1], sum = 0, delta = 0x9E3779B9;
    for (int i = 0; i < 32; i++) {
        v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
        sum += delta;
        v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
    }
    v[0] = v0; v[1] = v1;
}

static void xtea_decrypt(const uint32_t k[4], uint32_t v[2]) {
    uint32_t v0 = v[0], v1 = v[1], delta = 0x9E3779B9, sum = delta * 32;
    for (int i = 0; i < 32; i++) {
        v1 -= (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
        sum -= delta;
        v0 -= (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
    }
    v[0] = v0; v[1] = v1;
}

static void load_block(const unsigned char *p, uint32_t v[2]) {
    v[0] = (uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3];
    v[1] = (uint32_t)p[4] << 24 | (uint32_t)p[5] << 16 | (uint32_t)p[6] << 8 | p[7];
}

static void store_block(const uint32_t v[2], unsigned char *p) {
    for (int i = 0; i < 4; i++) {
        p[i] = (unsigned char)(v[0] >> (24 - 8 * i));
        p[4 + i] = (unsigned char)(v[1] >> (24 - 8 * i));
    }
}

/* The IV of a key: its encryption of the zero block. */
static void key_iv(const uint32_t k[4], unsigned char iv[8]) {
    uint32_t v[2] = {0, 0};
    xtea_encrypt(k, v);
    store_block(v, iv);
}

/* CBC with PKCS#7 padding; returns a malloc'ed buffer of *outLen bytes. */
static unsigned char *cbc_encrypt(const uint32_t k[4], const unsigned char *in, int len, int *outLen) {
    int pad = 8 - len % 8;
    int n = len + pad;
    unsigned char *out = malloc(n > 0 ? n : 1);
    unsigned char prev[8];
    key_iv(k, prev);
    for (int off = 0; off < n; off += 8) {
        unsigned char block[8];
        for (int i = 0; i < 8; i++) {
            int j = off + i;
            block[i] = (unsigned char)((j < len ? in[j] : pad) ^ prev[i]);
        }
        uint32_t v[2];
        load_block(block, v);
        xtea_encrypt(k, v);
        store_block(v, out + off);
        memcpy(prev, out + off, 8);
    }
    *outLen = n;
    return out;
}

/* Undoes cbc_encrypt; NULL when the length or the padding is wrong. */
static unsigned char *cbc_decrypt(const uint32_t k[4], const unsigned char *in, int len, int *outLen) {
    if (len <= 0 || len % 8 != 0)
        return NULL;
    unsigned char *out = malloc(len);
    unsigned char prev[8];
    key_iv(k, prev);
    for (int off = 0; off < len; off += 8) {
        uint32_t v[2];
        load_block(in + off, v);
        xtea_decrypt(k, v);
        store_block(v, out + off);
        for (int i = 0; i < 8; i++)
            out[off + i] ^= prev[i];
        memcpy(prev, in + off, 8);
    }
    int pad = out[len - 1];
    if (pad < 1 || pad > 8) {
        free(out);
        return NULL;
    }
    for (int i = len - pad; i < len; i++) {
        if (out[i] != pad) {
            free(out);
            return NULL;
        }
    }
    *outLen = len - pad;
    return out;
}

/* XOR with the key stream of k (XTEA of a block counter, nonce in the high word). */
static void xor_stream(const uint32_t k[4], uint32_t nonce, unsigned char *data, int len) {
    unsigned char ks[8];
    for (int i = 0; i < len; i++) {
        if (i % 8 == 0) {
            uint32_t v[2] = {nonce, (uint32_t)(i / 8)};
            xtea_encrypt(k, v);
            store_block(v, ks);
        }
        data[i] ^= ks[i % 8];
    }
}

/* A 128-bit key from bytes: four FNV-1a hashes with different seeds, mixed with base. */
static void derive_key(const unsigned char *b, int len, const uint32_t base[4], uint32_t out[4]) {
    for (int w = 0; w < 4; w++) {
        uint32_t h = 2166136261u ^ (0x9E3779B9u * (uint32_t)(w + 1));
        for (int i = 0; i < len; i++) {
            h ^= b[i];
            h *= 16777619u;
        }
        out[w] = h ^ base[w];
    }
    uint32_t v[2] = {out[0], out[1]};
    xtea_encrypt(base, v);
    out[0] ^= v[0];
    out[1] ^= v[1];
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *base64(const unsigned char *in, int len) {
    char *out = malloc(((len + 2) / 3) * 4 + 1);
    int o = 0;
    for (int i = 0; i < len; i += 3) {
        uint32_t n = (uint32_t)in[i] << 16;
        if (i + 1 < len) n |= (uint32_t)in[i + 1] << 8;
        if (i + 2 < len) n |= in[i + 2];
        out[o++] = B64[(n >> 18) & 63];
        out[o++] = B64[(n >> 12) & 63];
        out[o++] = i + 1 < len ? B64[(n >> 6) & 63] : '=';
        out[o++] = i + 2 < len ? B64[n & 63] : '=';
    }
    out[o] = 0;
    return out;
}

/* ------------------------------------------------------------------ JNI helpers */

typedef struct {
    unsigned char *p;
    int len;
} bytes_t;

static bytes_t get_bytes(JNIEnv *env, jbyteArray a) {
    bytes_t b = {NULL, 0};
    if (a == NULL)
        return b;
    b.len = (*env)->GetArrayLength(env, a);
    b.p = malloc(b.len > 0 ? b.len : 1);
    (*env)->GetByteArrayRegion(env, a, 0, b.len, (jbyte *)b.p);
    return b;
}

static bytes_t get_utf(JNIEnv *env, jstring s) {
    bytes_t b = {NULL, 0};
    if (s == NULL)
        return b;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    b.len = (int)strlen(c);
    b.p = malloc(b.len > 0 ? b.len : 1);
    memcpy(b.p, c, b.len);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return b;
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *p, int len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (len > 0)
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)p);
    return a;
}

/* A Java string from UTF-8 bytes (through new String(bytes, "UTF-8"), which takes any bytes). */
static jstring new_string(JNIEnv *env, const unsigned char *p, int len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray a = new_bytes(env, p, len);
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    return (jstring)(*env)->NewObject(env, cls, ctor, a, charset);
}

static jbyteArray encrypt_array(JNIEnv *env, const uint32_t k[4], jbyteArray data) {
    bytes_t in = get_bytes(env, data);
    int n;
    unsigned char *out = cbc_encrypt(k, in.p, in.len, &n);
    jbyteArray r = new_bytes(env, out, n);
    free(out);
    free(in.p);
    return r;
}

static jbyteArray decrypt_array(JNIEnv *env, const uint32_t k[4], jbyteArray data) {
    bytes_t in = get_bytes(env, data);
    int n = 0;
    unsigned char *out = cbc_decrypt(k, in.p, in.len, &n);
    jbyteArray r = new_bytes(env, out, out ? n : 0);
    free(out);
    free(in.p);
    return r;
}

static jbyteArray xor_array(JNIEnv *env, const uint32_t k[4], uint32_t nonce, jbyteArray data) {
    bytes_t in = get_bytes(env, data);
    xor_stream(k, nonce, in.p, in.len);
    jbyteArray r = new_bytes(env, in.p, in.len);
    free(in.p);
    return r;
}

static void key_from(JNIEnv *env, jbyteArray key, const uint32_t base[4], uint32_t out[4]) {
    bytes_t k = get_bytes(env, key);
    derive_key(k.p, k.len, base, out);
    free(k.p);
}

static const uint32_t *xor_key(jint keynum) {
    return K_XOR[((unsigned)keynum) & 3];
}

#define JNI_FN(name) Java_com_drateto_jni_DratetoJni_##name

/* ------------------------------------------------------------------ XOR pairs */

JNIEXPORT jbyteArray JNICALL JNI_FN(g)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jint keynum) {
    return xor_array(env, xor_key(keynum), 0, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(it)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jint keynum) {
    return xor_array(env, xor_key(keynum), 0, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(hi)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jint keynum) {
    return xor_array(env, xor_key(keynum), 1, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(id)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key) {
    return xor_array(env, xor_key(0), 1, data);
}

/* ------------------------------------------------------------------ CBC under own keys */

JNIEXPORT jbyteArray JNICALL JNI_FN(c)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key) {
    return encrypt_array(env, K_CBC, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(e)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key) {
    return decrypt_array(env, K_CBC, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(enc_1public)(JNIEnv *env, jclass c, jbyteArray data) {
    return encrypt_array(env, K_PUBLIC, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(dec_1public)(JNIEnv *env, jclass c, jbyteArray data) {
    return decrypt_array(env, K_PUBLIC, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(enc_1public_1fast)(JNIEnv *env, jclass c, jbyteArray data) {
    return encrypt_array(env, K_PUBLIC_FAST, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(dec_1public_1fast)(JNIEnv *env, jclass c, jbyteArray data) {
    return decrypt_array(env, K_PUBLIC_FAST, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(enc_1sec_1fast)(JNIEnv *env, jclass c, jbyteArray data) {
    return encrypt_array(env, K_SEC_FAST, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(dec_1sec_1fast)(JNIEnv *env, jclass c, jbyteArray data) {
    return decrypt_array(env, K_SEC_FAST, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(CustomGroupENC)(JNIEnv *env, jclass c, jbyteArray data) {
    return encrypt_array(env, K_GROUP, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(CustomGroupDEC)(JNIEnv *env, jclass c, jbyteArray data) {
    return decrypt_array(env, K_GROUP, data);
}

/* ------------------------------------------------------------------ CBC under a given key */

JNIEXPORT jbyteArray JNICALL JNI_FN(a1)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key) {
    uint32_t k[4];
    key_from(env, key, K_CBC, k);
    return encrypt_array(env, k, data);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(f)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jint keynum) {
    uint32_t k[4];
    key_from(env, key, K_CBC, k);
    return decrypt_array(env, k, data);
}

/* b / a encrypt a text under a text key (a: key number 0); d decrypts to text. */
static jbyteArray encrypt_text(JNIEnv *env, jstring data, jstring key, jint keynum) {
    bytes_t in = get_utf(env, data), kb = get_utf(env, key);
    uint32_t k[4];
    derive_key(kb.p, kb.len, xor_key(keynum), k);
    int n;
    unsigned char *out = cbc_encrypt(k, in.p, in.len, &n);
    jbyteArray r = new_bytes(env, out, n);
    free(out);
    free(in.p);
    free(kb.p);
    return r;
}

JNIEXPORT jbyteArray JNICALL JNI_FN(b)(JNIEnv *env, jclass c, jstring data, jstring key, jint keynum) {
    return encrypt_text(env, data, key, keynum);
}

JNIEXPORT jbyteArray JNICALL JNI_FN(a)(JNIEnv *env, jclass c, jstring first, jstring second) {
    return encrypt_text(env, first, second, 0);
}

JNIEXPORT jstring JNICALL JNI_FN(d)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jint keynum) {
    bytes_t in = get_bytes(env, data), kb = get_bytes(env, key);
    uint32_t k[4];
    derive_key(kb.p, kb.len, xor_key(keynum), k);
    int n = 0;
    unsigned char *out = cbc_decrypt(k, in.p, in.len, &n);
    jstring r = new_string(env, out, out ? n : 0);
    free(out);
    free(in.p);
    free(kb.p);
    return r;
}

JNIEXPORT jbyteArray JNICALL JNI_FN(doBehivaorAnalyzeEncrypt)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key) {
    uint32_t k[4];
    key_from(env, key, K_BEHAVIOR, k);
    return encrypt_array(env, k, data);
}

/* ------------------------------------------------------------------ pk pairs */

static jstring pk_encrypt(JNIEnv *env, const uint32_t base[4], jbyteArray data, jbyteArray key) {
    uint32_t k[4];
    key_from(env, key, base, k);
    bytes_t in = get_bytes(env, data);
    int n;
    unsigned char *out = cbc_encrypt(k, in.p, in.len, &n);
    char *text = base64(out, n);
    jstring r = (*env)->NewStringUTF(env, text);
    free(text);
    free(out);
    free(in.p);
    return r;
}

static jstring pk_decrypt(JNIEnv *env, const uint32_t base[4], jbyteArray data, jbyteArray key) {
    uint32_t k[4];
    key_from(env, key, base, k);
    bytes_t in = get_bytes(env, data);
    int n = 0;
    unsigned char *out = cbc_decrypt(k, in.p, in.len, &n);
    jstring r = new_string(env, out, out ? n : 0);
    free(out);
    free(in.p);
    return r;
}

JNIEXPORT jstring JNICALL JNI_FN(f0613a)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jstring dataText, jstring keyText) {
    return pk_encrypt(env, K_PK1, data, key);
}

JNIEXPORT jstring JNICALL JNI_FN(f0613b)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jstring dataText, jstring keyText) {
    return pk_decrypt(env, K_PK1, data, key);
}

JNIEXPORT jstring JNICALL JNI_FN(f0615b)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jstring dataText, jstring keyText) {
    return pk_encrypt(env, K_PK2, data, key);
}

JNIEXPORT jstring JNICALL JNI_FN(f0615a)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray key, jstring dataText, jstring keyText) {
    return pk_decrypt(env, K_PK2, data, key);
}

/* ------------------------------------------------------------------ digest, keys */

JNIEXPORT jbyteArray JNICALL JNI_FN(getPK)(JNIEnv *env, jclass c, jstring s1, jstring s2, jstring s3, jstring s4, jstring s5) {
    jstring parts[5] = {s1, s2, s3, s4, s5};
    unsigned char *all = NULL;
    int len = 0;
    for (int i = 0; i < 5; i++) {
        bytes_t b = get_utf(env, parts[i]);
        all = realloc(all, len + b.len + 1);
        memcpy(all + len, b.p, b.len);
        len += b.len;
        all[len++] = 0x1f;
        free(b.p);
    }
    unsigned char digest[32];
    uint32_t k[4];
    derive_key(all, len, K_PK1, k);
    for (int i = 0; i < 4; i++) {
        uint32_t v[2] = {k[i], (uint32_t)i};
        xtea_encrypt(k, v);
        store_block(v, digest + 8 * i);
    }
    free(all);
    return new_bytes(env, digest, 32);
}

JNIEXPORT jstring JNICALL JNI_FN(k)(JNIEnv *env, jclass c, jint keynum) {
    return (*env)->NewStringUTF(env, keynum >= 0 && keynum < 4 ? KEY_TEXT[keynum] : "");
}

JNIEXPORT jstring JNICALL JNI_FN(l)(JNIEnv *env, jclass c, jint keynum) {
    return (*env)->NewStringUTF(env, keynum >= 0 && keynum < 4 ? SEC_KEY_TEXT[keynum] : "");
}

/* ------------------------------------------------------------------ taco/dataco (network-jni) */

JNIEXPORT void JNICALL JNI_FN(setJNIEnv)(JNIEnv *env, jclass c) {
}

JNIEXPORT jint JNICALL JNI_FN(checkJniConnect)(JNIEnv *env, jclass c) {
    return -1;
}

JNIEXPORT void JNICALL JNI_FN(connectTacoServer)(JNIEnv *env, jclass c) {
}

JNIEXPORT jobject JNICALL JNI_FN(getServerMaria)(JNIEnv *env, jclass c, jstring ip, jstring key) {
    return NULL;
}

JNIEXPORT void JNICALL JNI_FN(sendAuthorizeTelegram)(JNIEnv *env, jclass c) {
}

JNIEXPORT void JNICALL JNI_FN(sendD2QTelegram)(JNIEnv *env, jclass c, jstring telegram, jint packageNo) {
}

JNIEXPORT void JNICALL JNI_FN(sendQueryPushTelegram)(JNIEnv *env, jclass c, jstring telegram, jint packageNo) {
}

JNIEXPORT jobject JNICALL JNI_FN(getD2QInfo)(JNIEnv *env, jclass c) {
    return NULL;
}
