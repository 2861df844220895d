/*
 * Keeps one Fire per serial in a SparseArray. The first local or remote record with a given serial
 * creates an entry, and later records with that serial merge into it. RemoveRemoteFires strips
 * every remote record and drops entries left empty, while resetLocalAvailability only clears the
 * local connection flags and keeps every entry.
 */
package com.alnolor.fires;

import android.util.SparseArray;

import java.util.ArrayList;

public class FireList {
	/**
	 * This hands out the internal array itself, so changes made through it alter this list.
	 */
	public SparseArray<Fire> getFireList() {
		return fires;
	}

	// List of all known fires
	private final SparseArray<Fire> fires = new SparseArray<Fire> ();

	public FireList(){
	}
	
	public void AddRemoteFire(RemoteFire remoteFire){
		Fire fire = getFire(remoteFire.getSerial());
		
		if(fire == null)
		    fires.append(remoteFire.getSerial(), new Fire(remoteFire));
		else
			fire.setRemoteFire(remoteFire);
	}

	public void AddLocalFires(ArrayList<LocalFire> localFires) {
		for (LocalFire localFire : localFires )
		{
			AddLocalFire(localFire);
		}
	}

	public void AddLocalFire(LocalFire localFire){
		Fire fire = getFire(localFire.getSerial());
		
		if(fire == null)
		    fires.append(localFire.getSerial(), new Fire(localFire));
		else
			fire.setLocalFire(localFire);
	}
	
	public void RemoveRemoteFires(){
		
		ArrayList<Integer> toRemove = new ArrayList<Integer>();
		
		for (int i = 0; i < fires.size(); i++) {
			int serial = fires.keyAt(i);
			Fire fire = fires.get(serial);
			fire.removeRemoteFire();
			fire.setRemoteConnected(false);
			if(fire.emptyFire())
				toRemove.add(serial);
		}

		// Serials are collected first and deleted after the scan, because deleting inside the
		// index loop would shift the positions keyAt walks.
		for(int serial : toRemove)
			fires.delete(serial);			
	}
	
	public Fire getFire(int serial){
		return fires.get(serial);	
	}

	public void resetLocalAvailability() {
		// Set all local fires to not locally available
		for (int i = 0; i < fires.size(); i++) {
			int serial = fires.keyAt(i);
			Fire fire = fires.get(serial);
			fire.setLocalConnected(false);
		}
	}
}
