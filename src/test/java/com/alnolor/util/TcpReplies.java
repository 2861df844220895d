/*
 * Makes server replies for tests by assembling a TcpPacket and then parsing its bytes back; status
 * packs one fire's state as a CMD_SET_FIRE_STATE reply.
 */
package com.alnolor.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Server replies as TcpComm receives them. */
public class TcpReplies {

    public static TcpPacket received(byte[] command, byte[] data) {
        return new TcpPacket(new TcpPacket(command, data).getBytes());
    }

    public static TcpPacket status(int serial, int flags, int desired, int current) {
        // Data is 12 little-endian bytes: serial and flags as ints, then desired and current
        // temperature as shorts.
        byte[] data = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(serial).putInt(flags).putShort((short) desired).putShort((short) current).array();
        return received(TcpPacket.CMD_SET_FIRE_STATE, data);
    }
}
