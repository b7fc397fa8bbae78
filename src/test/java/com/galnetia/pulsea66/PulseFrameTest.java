/*
 * Checks the lamp frame format both ways. CmdPacketFactory packets must be framed by 0x7E with
 * escaped payload bytes and a checksum. ReadRepThread must rebuild frames from chunks and undo the
 * escapes. Response filters must accept only answers with their own codes and enough length. The
 * answer helper builds a flag-stripped answer with the sub code at index 8 and the command code at
 * index 10. answersPass copies those codes from bytes 9 and 11 of a sent frame, because the
 * leading flag shifts them by one.
 */
package com.galnetia.pulsea66;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnetia.pulsea66.service.command.BaseCmdPacket;
import com.galnetia.pulsea66.service.command.CmdEnum;
import com.galnetia.pulsea66.service.command.CmdPacketFactory;
import com.galnetia.pulsea66.service.response.filter.BaseFilter;
import com.galnetia.pulsea66.service.response.filter.QueryConfigurationFilter;
import com.galnetia.pulsea66.service.response.filter.QueryGenericInfoFilter;
import com.galnetia.pulsea66.service.response.filter.QueryLampStateFilter;
import com.galnetia.pulsea66.service.response.filter.QueryTimingOnoffFilter;
import com.galnetia.pulsea66.service.work.response.ReadRepThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The lamp channel's frame rules, through the pulsea66 command, transport and filter classes. */
@RunWith(RobolectricTestRunner.class)
public class PulseFrameTest {

    @Test
    public void flagBytesAreEscapedAfterTheChecksum() {
        BaseCmdPacket cmd = CmdPacketFactory.CreateCmdPacket(CmdEnum.LampBrightness);
        // A parameter of 0x7E puts a flag byte inside the payload, so it must be escaped.
        cmd.setParameter(255, 0x7E);
        cmd.prepareSend();
        byte[] sent = cmd.getSendData();

        // 20-byte frame: FE FF FF FF from the client, 01 00 01 00 00 00 FF 7E, sum, 00
        assertEquals(21, sent.length);
        assertEquals(0x7E, sent[0]);
        assertEquals(0x7E, sent[20]);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x7D, 0x5E}, Arrays.copyOfRange(sent, 15, 18));
        // The sum covers bytes 1 to 16 and counts the escaped pair as the single byte 7E, so the
        // checksum is computed before escaping; byte overflow wraps the same way in both sums.
        byte sum = 0;
        for (int i = 1; i <= 16; i++) {
            sum += i == 16 ? 0x7E : sent[i];
        }
        assertEquals(sum, sent[18]);
    }

    @Test
    public void readThreadJoinsChunksAndUndoesEscapes() throws Exception {
        BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
        ReadRepThread reader = new ReadRepThread();
        // Each finished packet goes into a queue, so the test thread can wait on it with a
        // timeout.
        reader.setOnReadResponseListener(packets::add);
        reader.start();
        try {
            // Two 7E in a row make an empty frame that yields nothing. The trailing 7D is
            // completed by 5D in the next chunk to give 7D, and 7D 5E gives 7E.
            reader.setData((byte) 0x7E, (byte) 0x7E, (byte) 0x01, (byte) 0x7D);   // empty frame, split escape
            reader.setData((byte) 0x5D, (byte) 0x7D, (byte) 0x5E, (byte) 0x02, (byte) 0x7E);
            byte[] packet = packets.poll(30, TimeUnit.SECONDS);
            assertArrayEquals(new byte[]{0x01, 0x7D, 0x7E, 0x02}, packet);
            // Only one packet came out, so the empty frame was dropped.
            assertTrue(packets.isEmpty());
            // an escaped 7D followed by a plain 5D keeps both bytes
            reader.setData((byte) 0x03, (byte) 0x7D, (byte) 0x5D, (byte) 0x5D, (byte) 0x04, (byte) 0x7E);
            assertArrayEquals(new byte[]{0x03, 0x7D, 0x5D, 0x04}, packets.poll(30, TimeUnit.SECONDS));
        } finally {
            // shutdown sits in finally so the reader thread stops even when an assertion fails.
            reader.shutdown();
        }
    }

    @Test
    public void filtersTakeOnlyTheirAnswersAtFullLength() {
        // 58 bytes is the shortest generic info answer accepted, and codes 00/00 are refused by
        // the lamp state filter.
        byte[] info = answer(0x00, 0x00, 58);
        assertTrue(new QueryGenericInfoFilter().isLegal(info));
        // ServiceManager reads the serial number up to index 57
        assertFalse(new QueryGenericInfoFilter().isLegal(Arrays.copyOf(info, 57)));
        assertFalse(new QueryLampStateFilter().isLegal(info));

        // A lamp state answer needs 21 bytes. The node address comes from byte 0 and the result
        // from byte 15 read as signed, so 0xFF gives -1.
        byte[] state = answer(0x01, 0x03, 21);
        state[0] = 0x05;
        state[15] = (byte) 0xFF;
        QueryLampStateFilter stateFilter = new QueryLampStateFilter();
        assertTrue(stateFilter.isLegal(state));
        stateFilter.excute();
        assertEquals(5, stateFilter.getResult().getNodeAddr());
        assertEquals(-1, stateFilter.getResult().getResult());
        assertFalse(new QueryLampStateFilter().isLegal(Arrays.copyOf(state, 20)));

        // With 0x10 in byte 14 and zero in byte 15, the configuration result is 16.
        byte[] conf = answer(0x00, 0x0C, 16);
        conf[14] = 0x10;
        // the value is read from bytes 14 and 15
        assertFalse(new QueryConfigurationFilter().isLegal(Arrays.copyOf(conf, 15)));
        QueryConfigurationFilter confFilter = new QueryConfigurationFilter();
        assertTrue(confFilter.isLegal(conf));
        confFilter.excute();
        assertEquals(16, confFilter.getResult().getResult());
    }

    @Test
    public void queriesCarryTheCodesTheirFiltersRead() {
        // Each query's sent frame must carry the codes its own filter accepts; a timing query's
        // answer is refused by the lamp state filter.
        assertTrue(answersPass(CmdEnum.QueryGenericInfo, new QueryGenericInfoFilter(), 58));
        assertTrue(answersPass(CmdEnum.QueryTimedOffCongfig, new QueryTimingOnoffFilter(), 16));
        assertTrue(answersPass(CmdEnum.QueryLampState, new QueryLampStateFilter(), 21));
        assertFalse(answersPass(CmdEnum.QueryTimedOffCongfig, new QueryLampStateFilter(), 21));
    }

    /** An answer as ReadRepThread hands it on (flags stripped), of the given length. */
    private static byte[] answer(int sub, int cmd, int length) {
        byte[] data = new byte[length];
        data[8] = (byte) sub;
        data[10] = (byte) cmd;
        return data;
    }

    private static boolean answersPass(CmdEnum query, BaseFilter filter, int length) {
        BaseCmdPacket cmd = CmdPacketFactory.CreateCmdPacket(query);
        cmd.prepareSend();
        byte[] frame = cmd.getSendData();
        return filter.isLegal(answer(frame[9], frame[11], length));
    }
}
