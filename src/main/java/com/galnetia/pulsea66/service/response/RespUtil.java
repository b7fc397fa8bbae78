package com.galnetia.pulsea66.service.response;

public class RespUtil {

	// Reads the bytes as a little-endian unsigned value
	public static int byteArrayToInt(byte[] bytes, int start, int quantity) {
		int value = 0;
		for (int i = 0; i < quantity; i++) {
			int shift = i * 8;
			// The mask stops sign extension; bytes 0x34,0x12 give 0x1234 = 4660.
			value += (bytes[start + i] & 0x000000FF) << shift;
		}
		return value;
	}

}
