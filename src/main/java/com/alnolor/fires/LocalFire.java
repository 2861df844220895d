/*
 * Describes a fire found on the local network by serial, pin, name and IP, and owns the FireState
 * that talks to it at that IP. The class is Parcelable so it can be passed between Android
 * components. Every constructor, including the one that reads a Parcel, builds a new FireState, so
 * state fields are not carried across a parcel.
 */
package com.alnolor.fires;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalFire implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

    public static final Creator<LocalFire> CREATOR = new Creator<LocalFire>() {
        public LocalFire createFromParcel(Parcel source) {
            return new LocalFire(source);
        }

        public LocalFire[] newArray(int size) {
            return new LocalFire[size];
        }
    };

    /**
     * The write order (serial, pin, name, ip) must match the reads in LocalFire(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serial_);
        dest.writeInt(this.pin_);
        dest.writeString(this.name_);
        dest.writeString(ip_);
    }

    /**
     * Matches on serial only. The parameter type is LocalFire, so this method is picked only when
     * the argument's static type is LocalFire.
     */
    public boolean equals(LocalFire fire){
        return fire.getSerial() == this.serial_;
    }

    public String getIp() {
        return ip_;
    }

    public void setIp(String ip) {
        this.ip_ = ip;
    }

	private String ip_;

    public int getSerial() {
        return serial_;
    }
    private final int serial_;

	public static final String UNPAIRED_NAME = "unpaired localFire";

	private String name_;

	private int pin_;

    public LocalFire() {
        this.serial_ = 0;
        this.pin_ = 0;
        this.name_ = "empty localFire object";
        this.ip_ = "0.0.0.0";
        this.state = new FireState(this.ip_);
    }

    public LocalFire(Parcel source) {
        serial_ = source.readInt();
        pin_ = source.readInt();
        name_ = source.readString();
        ip_ = source.readString();
        this.state = new FireState(this.ip_);
    }

	/**
	 * A fire created from discovery starts with the unpaired name, which Fire later replaces with
	 * the remote name once a remote record is attached.
	 */
	public LocalFire(String ip, int serial, int pin) {
		serial_ = serial;
		pin_ = pin;
		name_ = UNPAIRED_NAME;
		ip_ = ip;
		this.state = new FireState(this.ip_);
	}

	public LocalFire(int serial, String name, String ip) {
		serial_ = serial;
		pin_ = 0;
		name_ = name;
		ip_ = ip;
		this.state = new FireState(this.ip_);
	}

	public int getPin() {
		return pin_;
	}

	public void setPin(int pin) {
		pin_ = pin;
	}

	public void setName(String name) {
		name_ = name;
	}
	
	public String getName() {
		return name_;
	}

	/**
	 * For example, serial 1234 gives the fixed prefix followed by 1234.
	 */
	public String getDefaultName(){
		return "ESCEA_" + getSerial();
	}

	// Communications
	public FireState state;
}
