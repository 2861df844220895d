/*
 * Checks TcpPacket, the server frame: four start bytes, a little-endian command word, a
 * data-length word, the data, then a CRC32 of everything before it. Replies are made through
 * TcpReplies, and the tests cover reading the reply command, the raw data, little-endian ints and
 * a list of fires with names.
 */
package com.alnolor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnolor.fires.RemoteFire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class TcpPacketTest {

    @Test
    public void assemblyPutsStartCommandLengthDataAndCrcLittleEndian() {
        // The 12-byte header plus 4 data bytes make 16, and the CRC over those 16 follows them.
        byte[] bytes = new TcpPacket(TcpPacket.CMD_LOG_ON, new byte[]{'a', 0, 'b', 0}).getBytes();
        assertArrayEquals(new byte[]{0x44, 0x33, 0x22, 0x11, 1, 0, 0, 0, 4, 0, 0, 0, 'a', 0, 'b', 0}, Arrays.copyOf(bytes, 16));
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, 16);
        assertEquals((int) crc.getValue(), ByteBuffer.wrap(bytes, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // With null data the packet is just the 12-byte header and the 4-byte CRC.
        assertEquals(16, new TcpPacket(TcpPacket.CMD_GET_STATES, null).getLength());
        assertArrayEquals(new byte[]{1, 0, 0, 0}, TcpPacket.CMD_LOG_ON);
    }

    @Test
    public void parsingReadsTheReplyAndDropsDataThatIsNotThere() {
        TcpPacket reply = TcpReplies.received(TcpPacket.CMD_LOG_ON, new byte[]{1});
        assertEquals(TcpPacket.REPLY_LOG_ON, reply.getReplyCommand());
        assertArrayEquals(new byte[]{1}, reply.getData());

        byte[] bytes = new TcpPacket(TcpPacket.CMD_LOG_ON, new byte[]{1}).getBytes();
        // Byte 8 starts the length word; 9 claims more data than the single byte present, so
        // getData gives null.
        bytes[8] = 9;
        assertNull(new TcpPacket(bytes).getData());
        // Cut to 15 bytes, short of even an empty packet's 16, the reply command reads as 0.
        assertEquals(0, new TcpPacket(Arrays.copyOf(bytes, 15)).getReplyCommand());
    }

    @Test
    public void getDataIntsReadsEachLittleEndianWord() {
        // The second word, bytes 2, 1, 0, 0 read little-endian, is 2 + 1 × 256 = 258.
        assertArrayEquals(new int[]{1, 258}, TcpReplies.received(TcpPacket.CMD_GET_STATES, new byte[]{1, 0, 0, 0, 2, 1, 0, 0}).getDataInts());
        assertEquals(0, TcpReplies.received(TcpPacket.CMD_GET_STATES, null).getDataInts().length);
    }

    @Test
    public void getFiresReadsEachSerialAndName() {
        // Each entry is a 4-byte serial and a zero-terminated name; the three use 25 bytes and the
        // last byte stays zero.
        ByteBuffer data = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(100001).put("Lounge".getBytes()).put((byte) 0).putInt(1234).put("1234".getBytes()).put((byte) 0)
                .putInt(256).put((byte) 0);
        RemoteFire[] fires = TcpReplies.received(TcpPacket.CMD_LIST_FIRES, data.array()).getFires();

        assertEquals(3, fires.length);
        assertEquals(100001, fires[0].getSerial());
        assertEquals("Lounge", fires[0].getName());
        assertEquals(1234, fires[1].getSerial());
        // The name that equals its serial's digits is read back with a prefix added, while the
        // empty name stays empty.
        assertEquals("escea_1234", fires[1].getName());
        assertEquals(256, fires[2].getSerial());
        assertEquals("", fires[2].getName());
        // Four zero bytes hold a serial but no name terminator, and give no fires.
        assertEquals(0, TcpReplies.received(TcpPacket.CMD_LIST_FIRES, new byte[4]).getFires().length);
    }
}
