/*
 * Mixes two 16-bit PCM streams: byte input is turned into shorts, the shared prefix is averaged
 * with one side weighted down, and the rest of the longer input is copied through unchanged.
 */
package com.prilelin.utils;

public class MixedPCM {

	// 第一个声音按0.2的比例与第二个声音叠加后取平均
	public static short[] mixVoice(short[] audioInShortArrayI,
			short[] audioInShortArrayII, int len) {
		short[] mixedarray = new short[len];
		for (int i = 0; i < len; i++) {
			// With first = 1000 and second = 2000, the result is (200 + 2000) / 2.0 = 1100. The
			// first array always gets a weight of 0.2.
			mixedarray[i] = (short) (int) ((audioInShortArrayI[i] * 0.2 + audioInShortArrayII[i]) / 2.0);
		}
		return mixedarray;
	}

	
	 /*bgaudio为录音
	 *aaudio为歌曲
	 * */
	public static byte[] MixParagraphToByte(byte[] bgaudio, byte[] aaudio,float aratio) {
		byte[] mixedb_array;
		int mixLenght;
		// The mix covers only the shorter input's byte length. Any bytes past that are handled
		// after mixing.
		if(aaudio.length > bgaudio.length ){
			mixLenght = bgaudio.length;
		}else{
			mixLenght = aaudio.length;
		}
		// Each sample is two bytes, so a 10-byte array gives 5 shorts. A trailing odd byte is
		// dropped here.
		short[] aaudio_short_array = BytesShortTrans.byteToShortArray(aaudio,aaudio.length / 2);
		short[] bgaudio_short_array = BytesShortTrans.byteToShortArray(bgaudio,bgaudio.length / 2);
		// 合成
		short[] mixed_short_array = mixVoice(aaudio_short_array,bgaudio_short_array, mixLenght / 2);
		// 将合成后的short类型数组转换成byte类型数组
		if(aaudio.length > bgaudio.length ){
			// The output takes the longer input's length, so no input bytes are lost.
			mixedb_array = new byte[aaudio.length];
		}else{
			mixedb_array = new byte[bgaudio.length];
		}
		byte[] temp;
		// Each mixed sample fills bytes 2i and 2i+1, in the byte order that shortToByteArray
		// returns.
		for (int i = 0; i < mixed_short_array.length; i++) {
			temp = BytesShortTrans.shortToByteArray(mixed_short_array[i]);
			mixedb_array[2 * i] = temp[0];
			mixedb_array[2 * i + 1] = temp[1];
		}
		if(aaudio.length > bgaudio.length ){
			// The longer input's raw bytes follow the last mixed sample.
			for (int i = mixed_short_array.length * 2; i < aaudio.length; i++) {
				mixedb_array[i] =  aaudio[i];
			}
		}else if(aaudio.length < bgaudio.length ){
			for (int i = mixed_short_array.length * 2; i < bgaudio.length; i++) {
				mixedb_array[i] =  bgaudio[i];
			}
		}
		return mixedb_array;
	}
}
