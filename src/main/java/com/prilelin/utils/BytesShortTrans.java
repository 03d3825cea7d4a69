package com.prilelin.utils;

/**
 * 16 位 PCM 的 byte[] 与 short 互转（小端，低字节在前）
 */
public class BytesShortTrans {

	/** 取 b 的前 len 个采样 */
	public static short[] byteToShortArray(byte[] b, int len) {
		short[] s = new short[len];
		for (int i = 0; i < len; i++) {
			// The low byte is masked so its sign does not spread. b must hold at least 2*len
			// bytes.
			s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
		}
		return s;
	}

	public static byte[] shortToByteArray(short s) {
		return new byte[] { (byte) s, (byte) (s >> 8) };
	}
}
