/*
 * Frames bytes with DLE byte stuffing. stuff wraps data in DLE STX ... DLE ETX and doubles each
 * DLE byte inside it. unstuff reads one such frame from an InputStream and undoes the doubling.
 * getStuffedLength sizes stuff's output array exactly, so both must follow the same rules.
 */
package com.alnolor.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Dle {
	private static final String TAG = "Dle";

	static final byte STX = 0x02;
	static final byte ETX = 0x03;
	static final byte DLE = 0x10;

	/**
	 * Counts 2 header bytes, 1 per data byte or 2 per DLE byte, and 2 trailer bytes; for example,
	 * {0x01, 0x10} gives 2+1+2+2 = 7.
	 */
	public static int getStuffedLength(byte[] in, int length) {
		int length_after_stuffing = 2;
		
		for (int i = 0; i < length; ++i) {
			if (in[i] != DLE) length_after_stuffing += 1;
			else			  length_after_stuffing += 2;
		}
		
		length_after_stuffing += 2;
		
		return length_after_stuffing;
	}

	public static byte[] stuff(byte[] in, int length) {
		byte[] out = new byte[getStuffedLength(in, length)];
		int out_i = 0;

		out[out_i++] = DLE;
		out[out_i++] = STX;

		for (int i = 0; i < length; ++i) {
			if (in[i] != DLE) out[out_i++] = in[i];
			else			  out[out_i++] = out[out_i++] = DLE;
		}

		out[out_i++] = DLE;
		out[out_i++] = ETX;

		return out;
	}

	/**
	 * Returns null when the DLE STX header is missing, when a DLE is followed by anything but DLE
	 * or ETX, or when no ETX comes within 2000 data bytes.
	 */
	public static byte[] unstuff(InputStream in_stream) throws IOException {
		int MAX_UNSTUFFED_LENGTH = 2000;
		byte[] out = new byte[MAX_UNSTUFFED_LENGTH];
		byte[] j = new byte[1];
		int out_i = 0;
		boolean malformed = false;

		in_stream.read(j);
		if (j[0] != DLE) malformed = true;
		in_stream.read(j);
		if (j[0] != STX) malformed = true;

		if (!malformed) {
			while (out_i < MAX_UNSTUFFED_LENGTH) {
				in_stream.read(j);

				if (j[0] != DLE) out[out_i++] = j[0];
				else {
					in_stream.read(j);
					// DLE DLE decodes to a single DLE data byte, and DLE ETX ends the frame.
					if (j[0] == DLE) out[out_i++] = j[0];
					else if (j[0] == ETX) {
						Log.d(TAG, "Unstuffed " + out_i + " bytes.");
						return Util.subArray(out, 0, out_i-1);
					} else {
						Log.e(TAG, "Rogue 'DLE' found while unstuffing packet");
						return null;
					}
				}
			}
		} else {
			Log.e(TAG, "Invalid DLE frame, no 'DLE','STX' at the start");
			return null;
		}

		if (out_i >= MAX_UNSTUFFED_LENGTH) Log.e(TAG, "Packet greater than limit: " + MAX_UNSTUFFED_LENGTH);
		else							   Log.e(TAG, "Encountered no 'ETX' while unstuffing packet");
		
		return null;
	}
}
