/*
 * Describes a remote fire by serial and name, with public mutable on/off state and temperatures.
 * Only serial and name travel through a Parcel.
 */
package com.alnolor.fires;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteFire implements Parcelable{
	private final int serial_;
	private String name_;

	public boolean state_;
	public int current_temp_;
	public int desired_temp_;
	
	/**
	 * Sets only serial and state; name_ stays null.
	 */
	RemoteFire(int serial, boolean state) {
		serial_	= serial;
		state_	= state;
	}

	public RemoteFire(int serial, String name) {
		serial_	= serial;
		// A name equal to the serial's decimal digits is replaced by a prefixed name built from
		// the serial.
		if ( name.equals(String.valueOf(serial)) ) {
			name_ = "escea_" + serial;
		} else {
			name_ = name;
		}
	}

	/**
	 * Reads in the same order writeToParcel writes, serial then name; state and temperatures come
	 * back as false and 0.
	 */
	public RemoteFire(Parcel received) {
		serial_ = received.readInt();
		name_	= received.readString();
	}
	
	public int	getSerial()	{ return serial_;	}
	public String getName() { return name_;		}
	public boolean getState()	{ return state_;	}

	public void setState(boolean state)	{ state_ = state;	}

	public static final Parcelable.Creator<RemoteFire> CREATOR
	= new Parcelable.Creator<RemoteFire>() {
		public RemoteFire createFromParcel(Parcel received) {
			return new RemoteFire(received);
		}

		public RemoteFire[] newArray(int size) {
			return new RemoteFire[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor's read order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(serial_);
		out.writeString(name_);
	}

}
