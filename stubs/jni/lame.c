// Stand-in for the native MP3 encoder library behind com.prilelin.NativeLame, written for this
// project: only convert, which hands the encoding to Debian's libmp3lame (loaded as "lame").
// link: -lmp3lame
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define FRAMES 4096

/* 44.1 kHz 立体声 16 位小端 PCM 文件编码为 MP3 文件 */
static void convert(const char *pcmfile, const char *mp3file)
{
	FILE *in = fopen(pcmfile, "rb");
	if (!in)
		return;
	FILE *out = fopen(mp3file, "w+b");
	if (!out) {
		fclose(in);
		return;
	}

	lame_global_flags *gf = lame_init();
	lame_set_in_samplerate(gf, 44100);
	lame_set_num_channels(gf, 2);
	lame_set_brate(gf, 128);
	lame_set_quality(gf, 5);
	lame_init_params(gf);

	short pcm[FRAMES * 2];
	unsigned char mp3[FRAMES * 5 / 4 + 7200];
	size_t n;
	while ((n = fread(pcm, 2 * sizeof(short), FRAMES, in)) > 0) {
		int len = lame_encode_buffer_interleaved(gf, pcm, (int)n, mp3, sizeof(mp3));
		fwrite(mp3, 1, len, out);
	}
	int len = lame_encode_flush(gf, mp3, sizeof(mp3));
	fwrite(mp3, 1, len, out);
	lame_mp3_tags_fid(gf, out); /* 写入首帧的 Info 标签（时长） */

	lame_close(gf);
	fclose(out);
	fclose(in);
}

JNIEXPORT void JNICALL Java_com_prilelin_NativeLame_convert(JNIEnv *env, jobject thiz, jstring pcmPath, jstring mp3Path)
{
	const char *pcm = (*env)->GetStringUTFChars(env, pcmPath, NULL);
	const char *mp3 = (*env)->GetStringUTFChars(env, mp3Path, NULL);
	convert(pcm, mp3);
	(*env)->ReleaseStringUTFChars(env, pcmPath, pcm);
	(*env)->ReleaseStringUTFChars(env, mp3Path, mp3);
}
