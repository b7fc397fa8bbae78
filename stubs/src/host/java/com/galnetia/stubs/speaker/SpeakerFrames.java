/*
 * Part of the stand-in for the classic-Bluetooth speaker (see SpeakerStandIn): the device side of
 * the SPP framing. A frame is 0x7E, source (4 bytes LE), destination (4 bytes LE), subsystem, 0,
 * command, payload, checksum (8-bit sum of every byte between the opening flag and the checksum),
 * 0, 0x7E; 0x7D and 0x7E inside are sent as 7D 5D / 7D 5E.
 */
package com.galnetia.stubs.speaker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class SpeakerFrames {
    static final int FLAG = 0x7E;
    static final int ESCAPE = 0x7D;

    /** Offsets in a frame without its flags. */
    static final int SRC = 0;
    static final int DEST = 4;
    static final int SUBSYSTEM = 8;
    static final int COMMAND = 10;
    static final int PAYLOAD = 12;

    private SpeakerFrames() {
    }

    /**
     * Reads the next frame and returns its bytes without flags and escapes, or null at the end of
     * the stream.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean escaped = false;
        while (true) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b == FLAG) {
                if (frame.size() > 0) {
                    return frame.toByteArray();
                }
                escaped = false;
                continue;
            }
            if (escaped) {
                frame.write(b ^ 0x20);
                escaped = false;
            } else if (b == ESCAPE) {
                escaped = true;
            } else {
                frame.write(b);
            }
        }
    }

    /** True when the byte before the trailing 0 holds the checksum of the bytes before it. */
    static boolean checksumOk(byte[] body) {
        if (body.length < PAYLOAD + 2) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < body.length - 2; i++) {
            sum += body[i];
        }
        return body[body.length - 2] == (byte) sum;
    }

    /**
     * Builds an answer: payloadLength bytes of payload follow the header, then the checksum and a
     * 0. The caller fills the payload before calling seal.
     */
    static byte[] answer(int src, int dest, int subsystem, int command, int payloadLength) {
        byte[] body = new byte[PAYLOAD + payloadLength + 2];
        putInt(body, SRC, src, 4);
        putInt(body, DEST, dest, 4);
        body[SUBSYSTEM] = (byte) subsystem;
        body[COMMAND] = (byte) command;
        return body;
    }

    /** Stores the checksum and returns the escaped frame with its flags. */
    static byte[] seal(byte[] body) {
        int sum = 0;
        for (int i = 0; i < body.length - 2; i++) {
            sum += body[i];
        }
        body[body.length - 2] = (byte) sum;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FLAG);
        for (byte b : body) {
            int v = b & 0xFF;
            if (v == FLAG || v == ESCAPE) {
                out.write(ESCAPE);
                out.write(v ^ 0x20);
            } else {
                out.write(v);
            }
        }
        out.write(FLAG);
        return out.toByteArray();
    }

    static int getInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value |= (data[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    static void putInt(byte[] data, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    static int unsigned(byte[] data, int offset) {
        return offset < data.length ? data[offset] & 0xFF : 0;
    }
}
