package com.alnolor.util;

import android.util.Log;

import com.alnolor.fires.RemoteFire;

import java.util.Arrays;
import java.util.zip.CRC32;

public class TcpPacket {
    private static final String TAG = "TcpPacket";

    // Packet length specs
    public static final int START_BYTES = 4;
    public static final int COMMAND_BYTES = 4;
    public static final int DATA_LENGTH_BYTES = 4;
    public static final int CRC_BYTES = 4;
    public static final int MINIMUM_BYTES = START_BYTES + COMMAND_BYTES + DATA_LENGTH_BYTES + CRC_BYTES;

    // Start specification
    static final byte[] START = new byte[]{0x44, 0x33, 0x22, 0x11};

    // static commands that can be put into the assemble method and used to check for a matching
    // reply
    public static final byte[] CMD_LOG_ON = new byte[]{0x01, 0x00, 0x00, 0x00};
    public static final byte[] CMD_LIST_FIRES = new byte[]{0x02, 0x00, 0x00, 0x00};
    public static final byte[] CMD_SET_FIRE_STATE = new byte[]{0x03, 0x00, 0x00, 0x00};
    public static final byte[] CMD_SET_DESIRED_TEMP = new byte[]{0x04, 0x00, 0x00, 0x00};
    public static final byte[] CMD_GET_STATES = new byte[]{0x05, 0x00, 0x00, 0x00};

    // Replies in integer values
    public static final int REPLY_LOG_ON = 0x01;
    public static final int REPLY_LIST_FIRES = 0x02;
    public static final int REPLY_STATUS_UPDATE = 0x03;

    // Status flags
    public static final int CONNECTED_FLAG = 0x01;
    public static final int ONOFF_FLAG = 0x02;

    private byte[] packet_;
    private byte[] data_;
    private int reply_command_;
    private int length_;
    private int num_data_bytes_;

    TcpPacket(byte[] packet) {
        packet_ = packet;
        disassemble();
    }

    public TcpPacket(byte[] command, byte[] data) {
        assemble(command, data);
    }

    public byte[] getBytes() {
        return packet_;
    }

    public byte[] getData() {
        return data_;
    }

    public int getReplyCommand() {
        return reply_command_;
    }

    public int getLength() { return length_; }

    public RemoteFire[] getFires() {
        if (num_data_bytes_ < 5) {
            Log.e(TAG, "getFires() called on packet less than 5 data bytes");
            return new RemoteFire[0];
        }

        // Easy to read reference
        byte[] data = data_;

        // Add first double-word to array
        int[] fire_char_pos = new int[num_data_bytes_ + 1];
        fire_char_pos[0] = 0;
        int num_fires_count = 0;
        boolean keepLooking = true;

        // Find and save positions of double-words starting with 0x00
        int i = 4;
        while (keepLooking) {
            if (data[i] == 0x00) {
                num_fires_count++;
                fire_char_pos[num_fires_count] = i + 1;
                i += 4;
            }

            i++;

            if (i >= num_data_bytes_) {
                keepLooking = false;
            }
        }

        // Create array of LocalFire objects
        RemoteFire[] fires = new RemoteFire[num_fires_count];

        // Populate array of local fire objects with serial number and name
        for (i = 0; i < fires.length; i++) {
            int serial = Util.bytesToInt(Util.arrayReverse(Util.subArray(data_, fire_char_pos[i], fire_char_pos[i] + 3)));

            // The name sits between the serial and the start of the next entry
            String fireName = new String(Util.subArray(data_, fire_char_pos[i] + 4, fire_char_pos[i + 1] - 2));

            Log.d(TAG, "LocalFire (" + (i + 1) + "/" + num_fires_count + "): " + fireName + ", Serial: " + serial);
            fires[i] = new RemoteFire(serial, fireName);
        }

        return fires;
    }

    public int[] getDataInts() {
        // Convert data from byte array to int array
        // See data size, then convert every 4 bytes to an int 'value', the last one from whatever
        // bytes are left

        int[] data_ints = new int[(num_data_bytes_ + 3) / 4];

        int start_pos = 0;
        for (int i = 0; i < data_ints.length; i++) {
            int bytes;

            if ((num_data_bytes_ - i * 4) > 4) {
                bytes = 4;
            }
            else {
                bytes = (num_data_bytes_ - i * 4);
            }

            Log.d(TAG, "Double word: (" + (i + 1) + "/" + data_ints.length + ") " + Util.toHexString(Util.subArray(data_, start_pos, start_pos + bytes - 1)));

            // Reversing the array because the bytes are little endian

            data_ints[i] = Util.bytesToInt(Util.arrayReverse(Util.subArray(data_, start_pos, start_pos + bytes - 1)));
            start_pos = start_pos + bytes;
        }

        return data_ints;
    }

    // This will handle the job of taking command and data info then assembling into a packet
    private void assemble(byte[] command, byte[] data) {
        // Try to determine the data size
        int data_size;
        if (data != null) {
            data_size = data.length;
        }
        else {
            data_size = 0;
        }

        // Set a parameter so it can be used later
        reply_command_ = Util.bytesToInt(Util.arrayReverse(command));

        // calculate overall length
        length_ = data_size + MINIMUM_BYTES;

        // Initialize packet array
        packet_ = new byte[length_];

        // Int to bytes, reverse because we are little endian
        byte[] length_bytes = Util.arrayReverse(Util.intToBytes(data_size));

        int currentPosition = 0;
        // Put the start bytes in
        System.arraycopy(START, 0, packet_, 0, START_BYTES);
        currentPosition += START_BYTES;

        // Add command bytes
        System.arraycopy(command, 0, packet_, currentPosition, COMMAND_BYTES);
        currentPosition += COMMAND_BYTES;

        // Add data length bytes
        System.arraycopy(length_bytes, 0, packet_, currentPosition, DATA_LENGTH_BYTES);
        currentPosition += DATA_LENGTH_BYTES;

        // Throw in the data IF we have data
        if (data_size > 0) {
            System.arraycopy(data, 0, packet_, currentPosition, data_size);
            currentPosition += data_size;
        }

        // Calculate CRC and add to packet
        CRC32 check_sum = new CRC32();
        check_sum.update(Util.subArray(packet_, 0, currentPosition - 1));

        byte[] check_sum_bytes = Util.arrayReverse(Util.intToBytes((int) check_sum.getValue()));
        System.arraycopy(check_sum_bytes, 0, packet_, currentPosition, CRC_BYTES);
    }

    private void disassemble() {
        // TODO: Add CRC checking

        // Check packet meets minimum length, should be... no need to break loop here yet
        if (packet_.length < MINIMUM_BYTES) {
            Log.e(TAG, "Received packet didn't have enough bytes to be legitimate");
            return;
        }

        // Check START FLAG is correct
        if (!Arrays.equals(Util.subArray(packet_, 0, 3), START)) {
            Log.e(TAG, "Received packet didn't start with the correct sequence");
        }

        // Set the command
        reply_command_ = Util.bytesToInt(Util.arrayReverse(Util.subArray(packet_, 4, 7)));

        // Get data length and check that the packet actually has that much room
        num_data_bytes_ = Util.bytesToInt(Util.arrayReverse(Util.subArray(packet_, 8, 11)));
        if (num_data_bytes_ < 0 || num_data_bytes_ > packet_.length - MINIMUM_BYTES) {
            Log.e(TAG, "Received packet didn't have enough bytes for the indicated amount of data");
            num_data_bytes_ = 0;
            return;
        }

        // Copy data section
        if (num_data_bytes_ > 0) {
            data_ = Util.subArray(packet_, 12, 12 + num_data_bytes_ - 1);
        }
    }
}
