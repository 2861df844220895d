/*
 * Holds the paired LocalFires loaded from StoredFiresDataSource at construction and turns replies
 * from its LocalFireComm into LocalFire notifications. requestSearch broadcasts a search. Each
 * fire reply reaches onReceivedFirePacket through update. It either refreshes a known fire's pin
 * and IP, rewriting its row when the IP changed, or builds a new LocalFire, and then notifies
 * observers with it. When a request ends, observers are notified with no argument. Removing and
 * pairing write to the database, which is opened and closed around each change.
 */
package com.alnolor.fires;

import android.content.Context;
import android.util.Log;

import com.alnolor.util.StoredFiresDataSource;
import com.alnolor.util.Util;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LocalFireList extends Observable implements Observer {
	private static final String TAG = "LocalFireList";

	private ArrayList<LocalFire> fires_;
	private final StoredFiresDataSource fires_db_;
	
	public LocalFireComm comm;
	
	public LocalFireList(Context context) {
		comm = new LocalFireComm(context);
		fires_ = new ArrayList<LocalFire>();

		// If reading fails, the exception is only logged and the list keeps whatever was added
		// before the failure.
		fires_db_ = new StoredFiresDataSource(context);
		try {
			fires_db_.open();
	
			for (LocalFire fire : fires_db_.getStoredFires()) {
				fires_.add(fire);
			}
	
			fires_db_.close();
		} catch (Exception e) { Log.e(TAG, e.getClass() + " Failed to read database file"); }

		comm.addObserver(this);
	}
	
	/**
	 * Returns the last fire with a matching serial, or a blank LocalFire from the no-argument
	 * constructor when none matches, so the result is never null.
	 */
	public LocalFire getFireBySerial(int serial) {
		LocalFire fire = new LocalFire();
		
		for (LocalFire temp_fire : fires_) {
			if (temp_fire.getSerial() == serial) fire = temp_fire;
		}
		
		return fire;
	}
	
	public void removeFireBySerial(int serial) {
		// The guard ensures that getFireBySerial below finds a real entry rather than a blank one.
		if (!isSerialPaired(serial)) return;
		
		LocalFire fire = getFireBySerial(serial);
		fires_.remove(fire);
		
		fires_db_.open();
		fires_db_.deleteFireBySerial(serial);
		fires_db_.close();
	}

	public boolean isEmpty() { return fires_.size() == 0; }
	
	public ArrayList<LocalFire> getFires() { return fires_; }
	
	public int getNumFires() { return fires_.size();}
	
	/**
	 * Replaces only the in-memory list; database rows are left as they are.
	 */
	public void clearList() { fires_ = new ArrayList<LocalFire>(); }

	public void pairFire(LocalFire fire, String name) {
		fires_db_.open();
		
		// When the serial is already paired and the name reference differs, the old row is deleted
		// first so storeFire can write the renamed fire.
		if (isSerialPaired(fire.getSerial()) && fire.getName() != name) fires_db_.deleteFireBySerial(fire.getSerial());
		fire.setName(name);
		fires_db_.storeFire(fire);
		
		fires_db_.close();
	}
	
	public boolean isSerialPaired(int serial) {
		for (LocalFire fire : fires_) {
			if (fire.getSerial() == serial) return true;
		}
		
		return false;
	}
	
	public void requestSearch() {
		Log.d(TAG, "Requesting localFire search");
		comm.sendPacket(new FirePacket(FirePacket.COMMAND_SEARCH_FOR_FIRES, null, null));
	}
	
	/**
	 * Only I_AM_A_FIRE packets are handled. Serial comes from data bytes 0 to 3 and pin from bytes 4
	 * and 5.
	 */
	public void onReceivedFirePacket(FirePacket packet) {
		if (packet.getType() != FirePacket.RESPONSE_I_AM_A_FIRE) return;
		
		int serial = Util.bytesToInt(packet.getData(0, 3));
		int pin = Util.bytesToInt(packet.getData(4, 5));
		String ip = packet.getIpSource();
		
		Log.d(TAG, "Received 'I AM A FIRE' from " + ip + " with serial " + serial + " and pin " + pin);
		
		LocalFire new_local_fire;

		// This fire is already recognised
		if (isSerialPaired(serial)) {
			// Do we need to update the IP address somewhere?
			new_local_fire = getFireBySerial(serial);
			// The pin is updated only in memory; the stored row holds only serial, name and IP.
			new_local_fire.setPin(pin);
			
			if (!(new_local_fire.getIp().equals(ip))) {
				String name = new_local_fire.getName();
				
				Log.d(TAG, "Updated IP address of localFire " + name + " from " + new_local_fire.getIp() + " to " + ip);
				new_local_fire.setIp(ip);

				fires_db_.open();
				fires_db_.deleteFireBySerial(serial);
				// The row is deleted and stored again, because serial is the table's primary key.
				fires_db_.storeFire(new LocalFire(serial, name, ip));
				fires_db_.close();
			}
		} else {
			// A new fire is not added to fires_ or to the database here.
			new_local_fire = new LocalFire(ip, serial, pin);
		}

		setChanged();
		notifyObservers(new_local_fire);
	}
	
	@Override
	public void update(Observable observable, Object received) {
		if (observable == comm && received instanceof FirePacket) onReceivedFirePacket((FirePacket) received);
		// A null or Byte from LocalFireComm marks the end of a request and is passed on with no
		// argument.
		if (observable == comm && (received == null || received instanceof Byte)) {
			setChanged();
			notifyObservers();
		}
	}
}
