package com.alnolor.util;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Byte array helpers for the fire and server packets, and a dp to pixel conversion.
 */
public class Util {

    /**
     * Bytes start to end, both included; empty when end is before start.
     */
    public static byte[] subArray(byte[] array, int start, int end) {
        return Arrays.copyOfRange(array, start, Math.max(start, end + 1));
    }

    /**
     * A reversed copy; the given array is left as it is.
     */
    public static byte[] arrayReverse(byte[] array) {
        byte[] reversed = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            reversed[i] = array[array.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Reads up to 4 bytes, most significant first, each taken as unsigned.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * 4 bytes, most significant first.
     */
    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x ", b));
        }
        return hex.toString().trim();
    }

    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
