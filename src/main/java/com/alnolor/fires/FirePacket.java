/*
 * Builds and parses the fixed 15-byte frames exchanged with a fire: byte 0 is the start marker,
 * byte 1 the type, byte 2 the data length, bytes 3 to 13 the data and byte 14 the stop marker. One
 * constructor assembles an outgoing frame from a type, optional data and a destination address.
 * The other wraps received bytes, checks the markers and the type, and sets isFire only when both
 * checks pass. The command and response constants are the type bytes that both sides switch on.
 */
package com.alnolor.fires;

import android.util.Log;

import com.alnolor.util.Util;

public class FirePacket {

	// Outgoing packet
	public FirePacket(byte type, byte[] data, String ip_destination){
		this.type_ = type;

		// A null destination is accepted only for the search broadcast; any other command falls
		// back to the all-zero address and is logged.
		if(ip_destination == null && type != FirePacket.COMMAND_SEARCH_FOR_FIRES) {
			Log.e(TAG, "Tried to create an outgoing FirePacket with no IP that wasn't a search broadcast.");
			this.ip_destination_ = "0.0.0.0";
		}
		else{
			this.ip_destination_ = ip_destination;
		}

		// Create the packet bytes
		packet_ = new byte[15];
		packet_[0] = PACKET_START;

		packet_[1] = type;
		for(int i = 2; i<14;i++)
			packet_[i] = 0;

		// Copy the data in
		if(data != null){
			// The data length is narrowed to a byte. For example, setDesiredTemp passing {22}
			// gives packet_[2] = 1 and packet_[3] = 22, and eleven data bytes fill slots 3 to 13
			// exactly.
			data_size_ = (byte) data.length;
			packet_[2] = data_size_;
			if(data_size_ >= 0)
				System.arraycopy(data, 0, packet_, 3, data_size_);
		}
		packet_[14] = PACKET_STOP;
	}

	// Incoming packet
	public FirePacket(byte[] packet, String ip_source){
		this.packet_ = packet;
		this.ip_source_ = ip_source;

		// A frame without both markers is left with isFire false, type 0 and no data. This check
		// reads byte 14, so the array must hold at least 15 bytes.
		if(this.packet_[0] != PACKET_START || this.packet_[14] != PACKET_STOP) {
			return;
		}

		// Only response types count as fire packets
		if(this.packet_[1] < RESPONSE_FLAMEEFFECTOFFACK && this.packet_[1] > 0)
			return;

		// Flag up HW command packet
		Log.d(TAG, "Packet is a localFire");
		this.is_fire = true;
		this.type_ = packet[1];
		this.data_size_ = packet[2];
		// The data field starts after the length byte, and the stored length is not used to trim
		// it.
		this.data_ = Util.subArray(packet, 3, 13);
	}

	public String getIpSource(){ return this.ip_source_; }
	public String getIpDestination(){ return this.ip_destination_; }
	public boolean isFire(){ return this.is_fire; }
	public byte getType(){ return this.type_; }
	public byte[] getData(){ return this.data_; }

	public byte[] getData(int start, int finish) { return Util.subArray(this.data_, start, finish); }
	public byte[] getBytes(){ return this.packet_; }

	// I am a fire
	public boolean is_fire = false;

	private String ip_source_;
	private String ip_destination_;
	private final byte[] packet_;
	private byte type_;
	private byte data_size_;
	private byte[] data_;

	private static final String TAG = "FirePacket";

	// COMMANDS
	static final byte PACKET_START = 0x47;
	static final byte PACKET_STOP = 0x46;

	static final byte COMMAND_SEARCH_FOR_FIRES=0x50;
	static final byte COMMAND_PING=0x3F;
	static final byte COMMAND_STATUSPLEASE=0x31;
	static final byte COMMAND_POWERON=0x39;
	static final byte COMMAND_POWEROFF=0x3A;
	static final byte COMMAND_FANBOOSTON=0x37;
	static final byte COMMAND_FANBOOSTOFF=0x38;
	static final byte COMMAND_FLAMEEFFECTON=0x56;
	static final byte COMMAND_FLAMEEFFECTOFF=0x55;
	static final byte COMMAND_TIMERSPLEASE=0x35;
	static final byte COMMAND_TIMER1ON=0x52;
	static final byte COMMAND_TIMER1OFF=0x51;
	static final byte COMMAND_TIMER2ON=0x54;
	static final byte COMMAND_TIMER2OFF=0x53;
	static final byte COMMAND_NEWSETTEMP=0x57;

	// Responses
	static final byte RESPONSE_PINGACK=(byte) 0xFF;
	static final byte RESPONSE_STATUS=(byte) 0x80;
	static final byte RESPONSE_HEATINGSTATEACK=(byte) 0x91;
	static final byte RESPONSE_I_AM_A_FIRE=(byte) 0x90;
	static final byte RESPONSE_POWEROFFACK=(byte) 0x8F;
	static final byte RESPONSE_POWERONACK=(byte) 0x8D;
	static final byte RESPONSE_FANBOOSTOFFACK=(byte) 0x8B;
	static final byte RESPONSE_FANBOOSTONACK=(byte) 0x89;
	static final byte RESPONSE_CLEARED_E_LOCKOUT=(byte) 0x93;
	static final byte RESPONSE_NAK=(byte) 0x81;
	static final byte RESPONSE_NEWTIMEACK=(byte) 0x82;
	static final byte RESPONSE_TIME=(byte) 0x84;
	static final byte RESPONSE_TIMEBAD=(byte) 0x85;
	static final byte RESPONSE_TIMERS=(byte) 0x86;
	static final byte RESPONSE_NEWTIMERACK=(byte) 0x87;
	static final byte RESPONSE_FLAMEEFFECTONACK=0x61;
	static final byte RESPONSE_FLAMEEFFECTOFFACK=0x60;
	static final byte RESPONSE_TIMER1OFFACK=0x62;
	static final byte RESPONSE_TIMER1ONACK=0x63;
	static final byte RESPONSE_TIMER2ONACK=0x65;
	static final byte RESPONSE_TIMER2OFFACK=0x64;
	static final byte RESPONSE_NEWSETTEMPACK=0x66;
	static final byte RESPONSE_WE_ARE_WE_ARE=(byte) 0xFD;

}
