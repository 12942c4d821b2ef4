/*
 * Native part of MyUtilities (library idfsdf).
 *
 * getCramfsSize: the bytes a file takes in a cramfs image. cramfs keeps one 4-byte block pointer
 * per 4096-byte page and compresses each page on its own with zlib.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/stat.h>
#include <zlib.h>

#define CRAMFS_PAGE_SIZE 4096
#define CRAMFS_POINTER_SIZE 4

static jlong cramfsSize(const char *name)
{
  struct stat st;
  unsigned char page[CRAMFS_PAGE_SIZE];
  unsigned char packed[CRAMFS_PAGE_SIZE + CRAMFS_PAGE_SIZE / 100 + 64];
  jlong size = 0;
  size_t read;
  FILE *in;

  /* A missing, empty or non-regular file takes no room. */
  if (stat(name, &st) != 0 || !S_ISREG(st.st_mode) || st.st_size == 0)
    return 0;
  in = fopen(name, "rb");
  if (in == NULL)
    return 0;
  while ((read = fread(page, 1, CRAMFS_PAGE_SIZE, in)) > 0) {
    uLongf packedLength = sizeof(packed);
    if (compress2(packed, &packedLength, page, read, Z_BEST_COMPRESSION) != Z_OK) {
      fclose(in);
      return 0;
    }
    size += CRAMFS_POINTER_SIZE + packedLength;
  }
  fclose(in);
  return size;
}

JNIEXPORT jlong JNICALL Java_MyUtilities_getCramfsSize(JNIEnv *env, jclass cls, jstring theName)
{
  const char *name;
  jlong size;

  if (theName == NULL)
    return 0;
  name = (*env)->GetStringUTFChars(env, theName, NULL);
  if (name == NULL)
    return 0;
  size = cramfsSize(name);
  (*env)->ReleaseStringUTFChars(env, theName, name);
  return size;
}
