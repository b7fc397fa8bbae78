/*
 * Stand-in for a Pulse lamp (Bluetooth LE): the frame rules of its command channel, written from
 * the app's pulsea66 command classes and response filters.
 */
package com.galnetia.stubs.lamp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Frames: 7E, source (4, LE), destination (4, LE), subsystem, 0, command, 0, payload, checksum
 * (8-bit sum of bytes 1..n-4), 0, 7E. Between the flags 7D and 7E travel as 7D 5D and 7D 5E.
 */
final class LampFrames {
    static final byte FLAG = 0x7E;
    static final byte ESC = 0x7D;
    static final int SUB = 9;
    static final int CMD = 11;
    static final int PAYLOAD = 13;

    private LampFrames() {
    }

    /** Collects the escaped bytes written by the app, in any chunking, into whole frames. */
    static final class Reader {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private boolean inFrame;
        private boolean escaped;

        /** Returns the frames this chunk completes, unescaped, flags included. */
        List<byte[]> feed(byte[] chunk) {
            List<byte[]> frames = new ArrayList<byte[]>();
            for (byte b : chunk) {
                if (b == FLAG) {
                    if (inFrame && buf.size() > 0) {
                        byte[] body = buf.toByteArray();
                        byte[] frame = new byte[body.length + 2];
                        frame[0] = FLAG;
                        System.arraycopy(body, 0, frame, 1, body.length);
                        frame[frame.length - 1] = FLAG;
                        frames.add(frame);
                        inFrame = false;
                    } else {
                        inFrame = true;
                    }
                    buf.reset();
                    escaped = false;
                } else if (inFrame) {
                    if (escaped) {
                        buf.write(b ^ 0x20);
                        escaped = false;
                    } else if (b == ESC) {
                        escaped = true;
                    } else {
                        buf.write(b);
                    }
                }
            }
            return frames;
        }
    }

    static byte checksum(byte[] frame) {
        byte sum = 0;
        for (int i = 1; i <= frame.length - 4; i++) {
            sum += frame[i];
        }
        return sum;
    }

    static boolean checksumOk(byte[] frame) {
        return frame.length >= 16 && frame[frame.length - 3] == checksum(frame);
    }

    /** An answer from the lamp (address 0) to the frame's sender, unescaped. */
    static byte[] answer(byte[] request, int sub, int cmd, byte[] payload) {
        byte[] frame = new byte[PAYLOAD + payload.length + 3];
        frame[0] = FLAG;
        // destination: the request's source
        System.arraycopy(request, 1, frame, 5, 4);
        frame[SUB] = (byte) sub;
        frame[CMD] = (byte) cmd;
        System.arraycopy(payload, 0, frame, PAYLOAD, payload.length);
        frame[frame.length - 3] = checksum(frame);
        frame[frame.length - 1] = FLAG;
        return frame;
    }

    static byte[] escape(byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(frame[0]);
        for (int i = 1; i < frame.length - 1; i++) {
            byte b = frame[i];
            if (b == ESC || b == FLAG) {
                out.write(ESC);
                out.write(b ^ 0x20);
            } else {
                out.write(b);
            }
        }
        out.write(frame[frame.length - 1]);
        return out.toByteArray();
    }

    static int u8(byte[] frame, int index) {
        return index < frame.length ? frame[index] & 0xFF : 0;
    }

    /** Bytes from start up to the first zero (or end), at most max. */
    static String text(byte[] frame, int start, int max) {
        int end = start;
        while (end < frame.length - 3 && end < start + max && frame[end] != 0) {
            end++;
        }
        try {
            return new String(frame, start, end - start, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
