// Stand-in for the native MP3 decoder library behind com.prilelin.NativeMP3Decoder, written for this
// project: only initMp3PCM, which hands the decoding to Debian's libmad.
// link: -lmad
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <mad.h>

#define OUT_RATE 44100

/* libmad 定点数转 16 位（取整并限幅） */
static short scale(mad_fixed_t s)
{
	s += 1L << (MAD_F_FRACBITS - 16);
	if (s >= MAD_F_ONE)
		s = MAD_F_ONE - 1;
	else if (s < -MAD_F_ONE)
		s = -MAD_F_ONE;
	return (short)(s >> (MAD_F_FRACBITS + 1 - 16));
}

/*
 * MP3 文件解码为 44.1 kHz 立体声 16 位小端 PCM（与录音相同，供混音逐段对齐）：
 * 单声道复制到两个声道，其他采样率线性插值到 44.1 kHz。成功返回 0，文件打不开返回 -1。
 */
static int decode(const char *mp3file, const char *pcmfile)
{
	FILE *in = fopen(mp3file, "rb");
	if (!in)
		return -1;
	fseek(in, 0, SEEK_END);
	long len = ftell(in);
	fseek(in, 0, SEEK_SET);
	unsigned char *buf = calloc(1, len + MAD_BUFFER_GUARD);
	len = fread(buf, 1, len, in);
	fclose(in);
	FILE *out = fopen(pcmfile, "wb");
	if (!out) {
		free(buf);
		return -1;
	}

	/* 跳过 ID3v2 标签 */
	long start = 0;
	if (len >= 10 && memcmp(buf, "ID3", 3) == 0) {
		start = 10 + ((buf[6] & 0x7f) << 21 | (buf[7] & 0x7f) << 14 | (buf[8] & 0x7f) << 7 | (buf[9] & 0x7f));
		if (buf[5] & 0x10)
			start += 10;
		if (start > len)
			start = len;
	}

	struct mad_stream stream;
	struct mad_frame frame;
	struct mad_synth synth;
	mad_stream_init(&stream);
	mad_frame_init(&frame);
	mad_synth_init(&synth);
	mad_stream_buffer(&stream, buf + start, len - start + MAD_BUFFER_GUARD);

	short pcm[1152 * 2 * 4];
	short prevL = 0, prevR = 0;
	double pos = 0; /* 下一个输出样本在 prev 与当前样本之间的位置 */
	int first = 1;
	for (;;) {
		if (mad_frame_decode(&frame, &stream)) {
			if (MAD_RECOVERABLE(stream.error))
				continue;
			break; /* MAD_ERROR_BUFLEN：读完 */
		}
		mad_synth_frame(&synth, &frame);
		struct mad_pcm *p = &synth.pcm;
		double step = (double)p->samplerate / OUT_RATE;
		int n = 0;
		for (int i = 0; i < p->length; i++) {
			short l = scale(p->samples[0][i]);
			short r = p->channels == 2 ? scale(p->samples[1][i]) : l;
			if (first) {
				first = 0;
			} else {
				while (pos < 1) {
					pcm[n++] = (short)(prevL + (l - prevL) * pos);
					pcm[n++] = (short)(prevR + (r - prevR) * pos);
					pos += step;
				}
				pos -= 1;
			}
			prevL = l;
			prevR = r;
		}
		fwrite(pcm, sizeof(short), n, out);
	}
	/* 最后一个样本 */
	if (!first) {
		short last[2] = { prevL, prevR };
		fwrite(last, sizeof(short), 2, out);
	}

	mad_synth_finish(&synth);
	mad_frame_finish(&frame);
	mad_stream_finish(&stream);
	fclose(out);
	free(buf);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prilelin_NativeMP3Decoder_initMp3PCM(JNIEnv *env, jobject thiz, jstring mp3file, jstring pcmfile)
{
	const char *mp3 = (*env)->GetStringUTFChars(env, mp3file, NULL);
	const char *pcm = (*env)->GetStringUTFChars(env, pcmfile, NULL);
	int ret = decode(mp3, pcm);
	(*env)->ReleaseStringUTFChars(env, mp3file, mp3);
	(*env)->ReleaseStringUTFChars(env, pcmfile, pcm);
	return ret;
}
