/*
 * Stand-in for the native dictionary library triedic that TedDic loads. It reads this
 * stand-in's own dictionary format:
 *   4 bytes  version, little-endian (AssetVersionHelper reads it)
 *   text     one entry a line, "key<TAB>tag"; a key ending in '*' is a number prefix
 *   4 bytes  123456789, little-endian (the trailer AssetVersionHelper checks)
 * A number answers the tag of its exact entry, else of its longest matching prefix, else "".
 * A file without the trailer is refused with a RuntimeException.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

typedef struct {
    int count;
    char **keys;
    char **tags;
    char *text;
} Dic;

static void fail(JNIEnv *env, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), message);
}

static int read_le(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | (p[3] << 24);
}

JNIEXPORT jlong JNICALL
Java_com_calrorix_sdk_dic_TedDic_initDic(JNIEnv *env, jobject self, jstring path) {
    const char *file_name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(file_name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, file_name);
    if (file == NULL) {
        fail(env, "dictionary can't be opened");
        return 0;
    }
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    fseek(file, 0, SEEK_SET);
    unsigned char *data = malloc(size > 0 ? size + 1 : 1);
    if (size < 8 || fread(data, 1, size, file) != (size_t) size
            || read_le(data + size - 4) != 123456789) {
        fclose(file);
        free(data);
        fail(env, "not a dictionary");
        return 0;
    }
    fclose(file);

    Dic *dic = calloc(1, sizeof(Dic));
    long text_length = size - 8;
    dic->text = malloc(text_length + 1);
    memcpy(dic->text, data + 4, text_length);
    dic->text[text_length] = '\0';
    free(data);

    int lines = 1;
    for (long i = 0; i < text_length; i++) {
        if (dic->text[i] == '\n') {
            lines++;
        }
    }
    dic->keys = calloc(lines, sizeof(char *));
    dic->tags = calloc(lines, sizeof(char *));
    char *line = dic->text;
    while (line != NULL && *line != '\0') {
        char *next = strchr(line, '\n');
        if (next != NULL) {
            *next++ = '\0';
        }
        char *tab = strchr(line, '\t');
        if (tab != NULL) {
            *tab = '\0';
            dic->keys[dic->count] = line;
            dic->tags[dic->count] = tab + 1;
            dic->count++;
        }
        line = next;
    }
    return (jlong) (intptr_t) dic;
}

JNIEXPORT jstring JNICALL
Java_com_calrorix_sdk_dic_TedDic_queryDic(JNIEnv *env, jobject self, jlong handle, jstring key) {
    Dic *dic = (Dic *) (intptr_t) handle;
    const char *number = (*env)->GetStringUTFChars(env, key, NULL);
    const char *found = "";
    size_t best = 0;
    for (int i = 0; i < dic->count; i++) {
        const char *entry = dic->keys[i];
        size_t length = strlen(entry);
        if (length > 0 && entry[length - 1] == '*') {
            if (length - 1 > best && strncmp(entry, number, length - 1) == 0) {
                best = length - 1;
                found = dic->tags[i];
            }
        } else if (strcmp(entry, number) == 0) {
            found = dic->tags[i];
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, key, number);
    return (*env)->NewStringUTF(env, found);
}

JNIEXPORT void JNICALL
Java_com_calrorix_sdk_dic_TedDic_releaseDic(JNIEnv *env, jobject self, jlong handle) {
    Dic *dic = (Dic *) (intptr_t) handle;
    if (dic != NULL) {
        free(dic->keys);
        free(dic->tags);
        free(dic->text);
        free(dic);
    }
}
