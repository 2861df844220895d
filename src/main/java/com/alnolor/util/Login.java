/*
 * Logs in to the TCP server: the constructor replaces the shared PairedFires.tcp_comm with a new
 * TcpComm, observes it, opens the connection and starts a 5-second RefreshTimer. update reports
 * success for an accepted logon reply and passes an Integer to onTcpError as an error type. If a
 * timer finishes with no reply, the connection is reopened and a new timer starts; the second
 * silent timer ends the login as a timeout. Success or any error cancels the timer and stops
 * observing tcp_comm.
 */
package com.alnolor.util;

import android.os.AsyncTask;
import android.util.Log;

import com.alnolor.activity.PairedFires;
import com.alnolor.listener.LoginListener;

import java.util.Observable;
import java.util.Observer;

public class Login implements Observer {
    private static final int ASYNC_OK = 0;
	private static final int ASYNC_CANCELLED = 1;

	private static final String TAG = "Login";
	private final LoginListener loginListener;
	private int login_attempts_ = 0;
	/**
	 * Set by any update from tcp_comm, including a rejected reply, which stops the timer from
	 * retrying.
	 */
	private boolean login_reply_ = false;
	private RefreshTimer refresh_timer_task;

    public Login(LoginListener loginListener, String username, String password) {
    	this.loginListener = loginListener;

		/* Connect to tcp server and request a login */
		if (PairedFires.tcp_comm != null) PairedFires.tcp_comm.cleanUp();
		PairedFires.tcp_comm = new TcpComm();
		PairedFires.tcp_comm.setLogin(username, password);
		PairedFires.tcp_comm.addObserver(this);
		PairedFires.tcp_comm.openConnection();

		refresh_timer_task = new RefreshTimer();
		refresh_timer_task.execute();
    }

	/**
	 * A connection error only logs and does not notify loginListener.
	 */
	public void onTcpError(int error_type){
		switch (error_type){
		case TcpComm.ERROR_CONNECTION:
			Log.e(TAG, "Received TcpComm error: CONNECTION");
			break;
		case TcpComm.ERROR_LOGON:
			Log.e(TAG, "Received TcpComm error: LOGON");
			loginListener.LoginFail();
			break;
		case TcpComm.ERROR_TIMEOUT:
			Log.e(TAG, "Received TcpComm error: TIMEOUT");
			loginListener.LoginTimeout();
			break;
		default:
			Log.e(TAG, "Received TcpComm error: " + error_type);
			break;
		}

		// Cancelling ends the retry chain, and detaching stops further updates reaching this
		// Login.
		refresh_timer_task.cancel(true);
		PairedFires.tcp_comm.deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object obj) {
		Log.d(TAG, "Update called");

		if (observable != PairedFires.tcp_comm) return;

		login_reply_ = true;

		if (obj instanceof TcpPacket) {
			TcpPacket reply = (TcpPacket)obj;
			
			// A logon reply with a first data byte of 1 means the login was accepted
			if (reply.getReplyCommand() == TcpPacket.REPLY_LOG_ON && reply.getData()[0] == 1) {
				PairedFires.tcp_comm.deleteObserver(this);
	        	refresh_timer_task.cancel(true);
	        	loginListener.LoginSuccess();
			}
		}

		else if (obj instanceof Integer) {
			onTcpError((Integer) obj);
		}
	}

	private class RefreshTimer extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... args) {
			Log.d(TAG, "RefreshTimer start");

			// Cancellation is checked both before and after the sleep, so a cancel during the wait
			// returns ASYNC_CANCELLED.
			if (isCancelled()) return ASYNC_CANCELLED;

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Log.d(TAG, e.getClass() + ", Had trouble sleeping");
			}

			if (isCancelled()) return ASYNC_CANCELLED;

			return ASYNC_OK;
		}

		@Override
		protected void onPostExecute(Integer result_code) {
			Log.d(TAG, "RefreshTimer finish");

			if (result_code == ASYNC_CANCELLED) return;

			if (!login_reply_) {
				login_attempts_ += 1;

				// Fail after second try
				if (login_attempts_ >= 2) {
					Login.this.onTcpError(TcpComm.ERROR_TIMEOUT);

					return;
				}

				PairedFires.tcp_comm.cleanUp();
				PairedFires.tcp_comm.openConnection();

				refresh_timer_task = new RefreshTimer();
				refresh_timer_task.execute();
			}
		}
	}
}
