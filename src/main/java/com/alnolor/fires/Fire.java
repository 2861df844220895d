/*
 * Merges the locally discovered and remotely known records of one fire, matched by serial, into a
 * single entry. Either constructor fixes the serial from its source, and the other record can be
 * attached or dropped later. When both records are present, the remote name is copied onto a local
 * record that still holds the unpaired name. The two connection flags are set apart from which
 * records are attached, and getConnectionStatus reads them with local taking priority.
 */
package com.alnolor.fires;

public class Fire {
	
	private LocalFire localFire = null;
	private RemoteFire remoteFire = null;
	private boolean remoteConnected = false;
	private boolean localConnected = false;
	private final int serial;

	public Fire(LocalFire localFire) {
		this.serial = localFire.getSerial();
		this.localFire = localFire;
	}

	public Fire(RemoteFire remoteFire) {
		this.serial = remoteFire.getSerial();
		this.remoteFire = remoteFire;
	}
	
	public int getSerial(){
		return this.serial;
	}
	
	/**
	 * The remote name wins; "Error" comes back only after both records have been removed.
	 */
	public String getName(){
		
		if(remoteFire != null)
			return remoteFire.getName();						// Prefer the remote fire's name
		if(localFire != null)
			return localFire.getName();
		
		return "Error";
	}
	
	private void setNameFromRemote(RemoteFire remoteFire){
		// Take the remote fire's name if the local fire is still unpaired
		if(remoteFire == null)
			return;
		
		// Only the exact unpaired name is replaced, so a local name set any other way survives
		// pairing.
		if(localFire != null && localFire.getName().equals(LocalFire.UNPAIRED_NAME))
			localFire.setName(remoteFire.getName());
	}
	
	
	public void setRemoteFire(RemoteFire remoteFire){
		this.remoteFire = remoteFire;
		
		setNameFromRemote(remoteFire);
	}
	
	/**
	 * This re-checks against the remote record already held, so the name is copied whichever
	 * record is attached first.
	 */
	public void setLocalFire(LocalFire localFire) {
		this.localFire = localFire;
		
		setNameFromRemote(remoteFire);
	}

	public LocalFire getLocalFire(){
		return this.localFire;
	}
	
	public RemoteFire getRemoteFire(){
		return this.remoteFire;
	}
	
	public void removeRemoteFire(){
		this.remoteFire = null;
	}
	
	public void removeLocalFire(){
		this.localFire = null;
	}
	
	public boolean emptyFire(){
		return (remoteFire == null) && (localFire == null);
	}
	
	public void setRemoteConnected(boolean connected){
		this.remoteConnected = connected;
	}
	
	public void setLocalConnected(boolean connected){
		this.localConnected = connected;
	}
	
	public boolean isRemoteConnected(){
		return this.remoteConnected;
	}
	
	public boolean isLocalConnected(){
		return this.localConnected;
	}
	
	public String getConnectionStatus(){
		if( localConnected )
			return "Local";
		if( remoteConnected )
			return "Remote";
		return "Unavailable";
	}
}
