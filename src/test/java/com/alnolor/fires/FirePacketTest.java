/*
 * Checks FirePacket framing both ways: the bytes of an outgoing packet built from a type and data,
 * and which received 15-byte frames count as replies from a fire.
 */
package com.alnolor.fires;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirePacketTest {

    @Test
    public void outgoingFrameHoldsTypeLengthAndPaddedData() {
        // Byte 2 holds the data length, 1 here, and the data starts at byte 3, followed by zeros
        // up to the closing 0x46; a null destination reads back as 0.0.0.0.
        FirePacket packet = new FirePacket(FirePacket.COMMAND_NEWSETTEMP, new byte[]{22}, "10.77.0.2");
        assertArrayEquals(new byte[]{0x47, 0x57, 1, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x46}, packet.getBytes());
        assertEquals("10.77.0.2", packet.getIpDestination());
        assertEquals("0.0.0.0", new FirePacket(FirePacket.COMMAND_STATUSPLEASE, null, null).getIpDestination());
    }

    @Test
    public void onlyWholeFramesOfAReplyTypeAreFires() {
        FirePacket reply = incoming(0x47, FirePacket.RESPONSE_I_AM_A_FIRE, 0x46);
        assertTrue(reply.isFire());
        assertEquals(FirePacket.RESPONSE_I_AM_A_FIRE, reply.getType());
        // getData(0, 3) includes both ends, so it returns four bytes of the data.
        assertArrayEquals(new byte[]{0, 1, -122, -95}, reply.getData(0, 3));
        assertTrue(incoming(0x47, FirePacket.RESPONSE_FLAMEEFFECTOFFACK, 0x46).isFire());

        assertFalse(incoming(0x47, FirePacket.COMMAND_SEARCH_FOR_FIRES, 0x46).isFire());
        assertFalse(incoming(0x47, (byte) 0x5F, 0x46).isFire());
        assertFalse(incoming(0x48, FirePacket.RESPONSE_STATUS, 0x46).isFire());
        assertFalse(incoming(0x47, FirePacket.RESPONSE_STATUS, 0).isFire());
    }

    /**
     * Every case shares the same data and varies only the start byte, the type and the stop byte.
     */
    private static FirePacket incoming(int start, byte type, int stop) {
        return new FirePacket(new byte[]{(byte) start, type, 6, 0, 1, -122, -95, 4, -46, 0, 0, 0, 0, 0, (byte) stop}, "10.77.0.2");
    }
}
