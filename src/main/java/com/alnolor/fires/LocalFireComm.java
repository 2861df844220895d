/*
 * Sends one FirePacket at a time over UDP on a background AsyncTask and passes the replies to
 * observers. sendPacket starts a FireCommAsync, or adds the packet to the static queue while a
 * task is busy, and each finished task starts the next queued packet. Replies that are fires go to
 * observers as FirePackets on the UI thread. When a task ends, observers get the last sent
 * packet's type byte if no fire replied, or null otherwise. The busy flag, queue and current task
 * are static, so all instances share them, and cleanUp resets them.
 */
package com.alnolor.fires;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.alnolor.util.UdpComm;

import java.util.ArrayList;
import java.util.Observable;

public class LocalFireComm extends Observable {
	private static final String TAG = "LocalFireComm";
	
	/**
	 * Static, so it is shared by every instance; it stays true from a task's start until the queue
	 * drains or the task is cancelled.
	 */
	private static boolean is_busy_ = false;
	/**
	 * Packets waiting while a task is busy; onPostExecute takes them from index 0.
	 */
	private static final ArrayList<FirePacket> comm_queue_ = new ArrayList<FirePacket>();
	private Context context_;
	/**
	 * Set true before listening and cleared on the first fire reply; onPostExecute reads it to
	 * choose what observers receive.
	 */
	private boolean no_reply_;
	/**
	 * Set in doInBackground to the packet being sent, so its type can be reported when no fire
	 * replied.
	 */
	public FirePacket last_packet_sent;

 	public LocalFireComm() { context_ = null; }

	public LocalFireComm(Context context) {
		context_ = context;
	}

	public void setContext(Context context) {
		context_ = context;
	}

	
	public void sendPacket(FirePacket packet) {
		// Without a Context no WifiManager can be obtained, so the packet is dropped rather than
		// queued.
		if (context_ == null) {
			Log.e(TAG, "This LocalFireComm obect was instantiated without a Context object, essential for Wifi communications.");
			return;
		}
		
		if (fire_comm_async != null && is_busy_) {
			// Only one FireCommAsync runs at a time; while one is busy, new packets are queued
			// and sent once it has finished.

			Log.d(TAG, "Busy, wait your turn: " + fire_comm_async.getStatus());
			comm_queue_.add(packet);
			return;
		}

		// Set before execute, so a sendPacket arriving before the task runs is queued instead of
		// starting a second task.
		is_busy_ = true;
		fire_comm_async = new FireCommAsync();
		fire_comm_async.execute(context_, packet);
	}

	/**
	 * Closing the socket ends the listen loop in doInBackground, which checks isSocketClosed after
	 * each listen returns.
	 */
	public static void cleanUp() {
		comm_queue_.clear();
		
		if (fire_comm_async != null) fire_comm_async.cancel(true);
		if (fire_comm_async != null && fire_comm_async.udp != null) fire_comm_async.udp.closeSocket();
		
		is_busy_ = false;
		Log.d(TAG, "Finished UDP cleanup.");
	}

	/**
	 * Static handle to the current task, replaced each time a task starts, so cleanUp reaches
	 * whichever one is running.
	 */
	public static FireCommAsync fire_comm_async;
	
	class FireCommAsync extends AsyncTask<Object, FirePacket, Void> {
		public UdpComm udp;
		FirePacket packet_out;
				
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
		protected Void doInBackground(Object... args) {
	    	if (isCancelled()) return null;
	    	
			if (!( args[0] instanceof Context) ){
				Log.e(TAG, "First argument must be a Context object");
				return null;
			}
			
			if (!( args[1] instanceof FirePacket) ){
				Log.e(TAG, "Second argument must be a FirePacket object");
				return null;
			}

	    	WifiManager wifi = (WifiManager) ((Context) args[0]).getSystemService(Context.WIFI_SERVICE);

			udp = new UdpComm(wifi, true);

			boolean broadcast;
			packet_out = (FirePacket) args[1];
			last_packet_sent = packet_out;
			// A search is sent as a broadcast, everything else is directed
			if (packet_out.getType() == FirePacket.COMMAND_SEARCH_FOR_FIRES) {
				udp.sendBroadcastPacket(packet_out.getBytes());
				broadcast = true;
			} else {
				udp.sendPacket(packet_out.getBytes(), packet_out.getIpDestination());
				broadcast = false;
			}

			no_reply_ = true;
			// A broadcast search keeps listening and collects every reply until the socket closes
			// or the task is cancelled.
			while (!udp.isSocketClosed()) {
				if (isCancelled()) return null;
				
				byte[] packet_in = udp.listenForResponses();
				if(udp.isSocketClosed()) return null;
				
				// The reply is paired with the sender address from the most recent receive.
				FirePacket response = new FirePacket(packet_in, udp.getLastIp());
				
				if (response.isFire()) {
					// publishProgress passes the reply to onProgressUpdate on the UI thread, where
					// observers are notified.
					publishProgress(response);
					no_reply_ = false;
				}
				
				// A directed request takes a single reply, so close the socket straight away
				if (!broadcast) {
					udp.closeSocket();
					break;
				}
			}
			
			return null;
	    }

		@Override
        protected void onProgressUpdate(FirePacket... response) {
			setChanged();
			notifyObservers(response[0]);
		}
		
        @Override
		protected void onPostExecute(Void whatever) {
			super.onPostExecute(whatever);
			
			setChanged();
			// LocalFireList treats both a Byte and null as the end of a request.
			notifyObservers((no_reply_ ? Byte.valueOf(last_packet_sent.getType()) : null) );

			if (isCancelled()) comm_queue_.clear();
			
            // The queue is first-in first-out. Each finished task starts the next queued packet,
            // kept in fire_comm_async so that cleanUp cancels it, and is_busy_ clears only when the
            // queue is empty.
            if (!comm_queue_.isEmpty()) {    
                fire_comm_async = new FireCommAsync();
                fire_comm_async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context_, comm_queue_.get(0));
                comm_queue_.remove(0);
            } else {
            	is_busy_ = false;
            }
		}
		
        @Override
		protected void onCancelled()
        {
            super.onCancelled();
 
            // Cancelling drops every queued packet and clears the busy flag, so the next
            // sendPacket starts a new task.
            comm_queue_.clear();
            if (udp != null) udp.closeSocket();
            is_busy_ = false;
        }
	}
}
