/*
 * Converts between ints and big-endian bytes: four bytes out, and two unsigned bytes back in.
 */
package com.example.sdk_d80;

public class FunctionU {
	public static byte[] intToByteArray(int value) {
		return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}
	
	public static int byte2ArrayToInt(byte[] bytes) {
		return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
	}
}
