/*
 * Decodes len bytes from offset as a little-endian integer, so the bytes {0x34, 0x12} give 0x1234.
 */
package com.galnetia.stspeaker.service.response;

public class RespUtil {
    public static int byteArrayToInt(byte[] arr, int offset, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            int n = ((int) arr[offset + i]) & 255;
            sum += n << (i * 8);
        }
        return sum;
    }
}
