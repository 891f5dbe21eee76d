package com.norvono.typeconvert;

/**
 * 整数与字节数组的转换（高位在前）。
 */
public class ByteArray {
	/**
	 * 取 value 的低 nBytes 个字节，高位在前。例：toByteArray(300, 2) = {0x01, 0x2C}。
	 */
	public static byte[] toByteArray(int value, int nBytes) {
		byte[] b = new byte[nBytes];
		for (int i = nBytes - 1; i >= 0; i--) {
			b[i] = (byte) (value & 0xFF);
			value >>>= 8;
		}
		return b;
	}
}
