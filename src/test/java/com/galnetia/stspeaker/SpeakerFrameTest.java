/*
 * Checks the speaker's frame rules through the app's own classes, with no real device. The first
 * test builds a lamp-brightness command from the factory and compares its bytes after prepareSend.
 * The second feeds answer frames into a TransportProcessor over a pipe and polls getRespose until
 * the parsed result is queued. The third hands raw, already unescaped byte arrays to the response
 * filters. The tests share no state.
 */
package com.galnetia.stspeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnetia.stspeaker.service.command.BaseCmdPacket;
import com.galnetia.stspeaker.service.command.CmdEnum;
import com.galnetia.stspeaker.service.command.CmdPacketFactory;
import com.galnetia.stspeaker.service.response.RespResult;
import com.galnetia.stspeaker.service.response.filter.QueryEnumSlaveFilter;
import com.galnetia.stspeaker.service.response.filter.QueryLampStateFilter;
import com.galnetia.stspeaker.service.response.filter.QuerySpeakerStateFilter;
import com.galnetia.stspeaker.service.transport.TransportProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;

/** The speaker's frame rules, through the app's command, transport and filter classes. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerFrameTest {

    /**
     * Each int is narrowed to a byte, so 0x80 to 0xFF become negative values; this lets the frames
     * below be written in unsigned hex.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void commandGoesOutWithItsChecksumAndEscapesFlagBytes() {
        BaseCmdPacket cmd = CmdPacketFactory.CreateCmdPacket(CmdEnum.LampBrightness);
        cmd.setDestAddress(0x0A0B7E0DL);
        cmd.setParameter(0x7D, 40);
        cmd.prepareSend();
        // source FE FF FF FF, destination 0D 7E 0B 0A, subsystem 1, command 1, brightness 7D 28;
        // the checksum sums every byte between the opening flag and itself
        int sum = 0xFE + 0xFF * 3 + 0x0D + 0x7E + 0x0B + 0x0A + 1 + 1 + 0x7D + 0x28;
        // Multi-byte fields go low byte first, and flag-like bytes are escaped only on the wire:
        // the 7E inside the address becomes 7D 5E and the brightness 7D becomes 7D 5D, while the
        // checksum counts their plain values. Here the sum is 1346 (0x542), so its low byte 0x42
        // is sent, followed by 00.
        assertArrayEquals(bytes(0x7E, 0xFE, 0xFF, 0xFF, 0xFF, 0x0D, 0x7D, 0x5E, 0x0B, 0x0A,
                0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x7D, 0x5D, 0x28, sum & 0xFF, 0x00, 0x7E),
                cmd.getSendData());
    }

    @Test
    public void answerIsUnescapedAndQueuedForItsCommand() throws Exception {
        PipedOutputStream device = new PipedOutputStream();
        // Bytes written to device reach the transport through fromDevice; what the transport sends
        // goes to a buffer the test never reads.
        PipedInputStream fromDevice = new PipedInputStream(device);
        TransportProcessor transport = new TransportProcessor();
        transport.start(fromDevice, new ByteArrayOutputStream());
        BaseCmdPacket query = CmdPacketFactory.CreateCmdPacket(CmdEnum.QueryLampState);
        // Before any frame arrives, no answer is queued for the lamp query.
        assertNull(transport.getRespose(query));

        // node 0A0B7E0D: lamp off (1), brightness 0x7D and 30
        device.write(bytes(0x7E, 0x0D, 0x7D, 0x5E, 0x0B, 0x0A, 0xFE, 0xFF, 0xFF, 0xFF, 0x01, 0x00,
                0x03, 0x00, 0x00, 0x00, 0x01, 0x7D, 0x5D, 30, 0x00, 0x00, 0x00, 0x00, 0x7E));
        device.flush();
        RespResult result = null;
        // Parsing happens off the test thread, so the test polls every 10 ms for up to 3000 tries,
        // about 30 seconds, and stops at the first non-null result; if none comes, the asserts
        // below fail on null.
        for (int i = 0; i < 3000 && result == null; i++) {
            Thread.sleep(10);
            result = transport.getRespose(query);
        }
        assertEquals(CmdEnum.QueryLampState, result.getCmd());
        assertEquals(0x0A0B7E0D, result.getNodeAddr());
        // Data indexes count from the byte after the opening flag, after unescaping: 0-3 the node,
        // 4-7 FE FF FF FF, 8-9 the subsystem, 10-13 the command, then 14 the lamp state and 15 and
        // 16 the brightness bytes.
        assertEquals(1, result.getIntFromData(14, 1));
        assertEquals(0x7D, result.getIntFromData(15, 1));
        assertEquals(30, result.getIntFromData(16, 1));

        // an escaped 7D followed by a plain 5D keeps both bytes
        device.write(bytes(0x7E, 0x0D, 0x7D, 0x5E, 0x0B, 0x0A, 0xFE, 0xFF, 0xFF, 0xFF, 0x01, 0x00,
                0x03, 0x00, 0x00, 0x00, 0x01, 0x7D, 0x5D, 0x5D, 0x00, 0x00, 0x00, 0x00, 0x7E));
        device.flush();
        result = null;
        for (int i = 0; i < 3000 && result == null; i++) {
            Thread.sleep(10);
            result = transport.getRespose(query);
        }
        // Only the byte right after a 7D is unescaped, so 7D 5D 5D yields 7D and then a plain 5D.
        assertEquals(0x7D, result.getIntFromData(15, 1));
        assertEquals(0x5D, result.getIntFromData(16, 1));
        // The transport is stopped before the pipe it reads from is closed.
        transport.shutDown();
        device.close();
    }

    @Test
    public void filtersTakeOnlyTheirOwnLongEnoughAnswers() {
        // The filters take frames that are already unescaped, indexed as in the transport test:
        // byte 8 is the subsystem and byte 10 the command, here 1 and 3, as in the lamp query's
        // answer.
        byte[] lampState = new byte[21];
        lampState[8] = 1;
        lampState[10] = 3;
        lampState[15] = (byte) 200;
        QueryLampStateFilter lamp = new QueryLampStateFilter();
        assertTrue(lamp.isLegal(lampState));
        lamp.excute();
        // The value at index 15, 200, comes back as -56, that is 200 - 256.
        assertEquals(-56, lamp.getResult().getResult());   // read as a signed byte
        assertFalse(lamp.isLegal(Arrays.copyOf(lampState, 20)));   // needs 21 bytes
        // The speaker filter refuses this frame because its subsystem and command bytes differ.
        assertFalse(new QuerySpeakerStateFilter().isLegal(lampState));

        byte[] speakerState = new byte[21];
        // Subsystem 2 and command 4, with the value at index 17; the same 200 now reads back as
        // 200.
        speakerState[8] = 2;
        speakerState[10] = 4;
        speakerState[17] = (byte) 200;
        QuerySpeakerStateFilter speaker = new QuerySpeakerStateFilter();
        assertTrue(speaker.isLegal(speakerState));
        speaker.excute();
        assertEquals(200, speaker.getResult().getResult());   // unsigned

        byte[] enumSlave = new byte[78];
        enumSlave[10] = 2;
        assertFalse(new QueryEnumSlaveFilter().isLegal(enumSlave));   // needs 79 bytes
        // An 11-byte array, whose command byte is 0, is refused as well.
        assertFalse(lamp.isLegal(new byte[11]));
    }
}
