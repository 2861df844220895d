/*
 * Shows one fire's on/off state and temperatures, and lets the user change its state and desired
 * temperature over the shared connection in PairedFires.tcp_comm. onCreate registers this activity
 * as an observer, sends a GET_STATES request and starts a 5-second RefreshTimer. update() then
 * passes error codes to onTcpError and packets to onTcpReceive. User edits set state_changed_ or
 * set_temp_changed_, which enable the send button. send() issues one packet per changed field and
 * counts the replies it expects. A status update for this fire clears both flags, copies the
 * server's values into the fire object and hides the refreshing overlay.
 */
package com.alnolor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.alnolor.R;
import com.alnolor.fires.RemoteFire;
import com.alnolor.util.TcpComm;
import com.alnolor.util.TcpPacket;
import com.alnolor.util.Util;

import java.util.Observable;
import java.util.Observer;

public class RemoteControl extends AppCompatActivity implements Observer, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	RemoteFire fire;
	private static final String TAG = "RemoteControl";

	TextView desiredTempTxt, currentTempTxt;
	SwitchCompat onOffSwitch;
	ImageButton tempUpBtn, tempDownBtn;
	Button sendBtn;
	RefreshTimer refresh_timer_task;

	static final int ASYNC_OK		= 0;
	static final int ASYNC_CANCELLED	= 1;

	// Define ranges
	private final int temp_max_ = 40;
	/**
	 * Desired temperature is kept within 4..40 inclusive: tempUp and tempDown clamp to this range,
	 * and updateGui disables the matching button at each end.
	 */
	private final int temp_min_ = 4;

	/**
	 * Number of set commands sent by the last send(); when it is 2, the first matching status
	 * update is absorbed so the overlay waits for the second.
	 */
	private int expect_responses;
	private boolean state_changed_			= false;
	private boolean set_temp_changed_		= false;
	/**
	 * Set by the first status update for this fire and never cleared in this class; RefreshTimer
	 * reads it to decide whether to retry.
	 */
	private boolean received_status_		= false;
	/**
	 * Counts timer expiries with no reply; it resets to 0 on every matching status update.
	 */
	private int get_status_attempts_		= 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_control_screen);

		LinearLayout refresh_layout = findViewById(R.id.refreshingDialog);
		// The overlay stays up until a status update for this fire arrives.
		refresh_layout.setVisibility(LinearLayout.VISIBLE);

		fire = getIntent().getParcelableExtra("Fire");

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(fire.getName());
		}


		desiredTempTxt  = findViewById(R.id.desired_temp_txt);
		currentTempTxt  = findViewById(R.id.current_temp_txt);
		onOffSwitch     = findViewById(R.id.on_off_switch);
		tempUpBtn       = findViewById(R.id.temp_up_btn);
		tempDownBtn     = findViewById(R.id.temp_down_btn);
		sendBtn         = findViewById(R.id.send_btn);

		onOffSwitch.setOnCheckedChangeListener	(this);
		tempUpBtn.setOnClickListener		(this);
		tempDownBtn.setOnClickListener		(this);
		sendBtn.setOnClickListener			(this);

		// If there is no connection the activity closes here, before updateGui, the timer or
		// observer registration.
		if (PairedFires.tcp_comm == null) {
			finish();
			return;
		}

		updateGui();

		// Start 'get status' timeout
		refresh_timer_task = new RefreshTimer();
		// The timer starts before the request, so a reply that never comes still leads to a retry
		// or a timeout.
		refresh_timer_task.execute();

		// Registration comes before the request goes out, so this activity is listening when the
		// reply is delivered.
		PairedFires.tcp_comm.addObserver(this);

		// Now we'll ask the server for the status of all fires
		TcpPacket packet = new TcpPacket(TcpPacket.CMD_GET_STATES, null);
		PairedFires.tcp_comm.sendPacket(packet);
	}

	@Override
	protected void onResume()
	{
		Log.d (TAG, "onResume() called.");

		super.onResume();
	}

	public void fireOnOff(Boolean btnState)
	{
		// updateGui calls setChecked with fire.state_, which can call back into this method with
		// the same value; this comparison stops that echo from marking the state as changed.
		if(fire.state_ != btnState) {
			fire.state_ = btnState;
			state_changed_ = true;
			updateGui();
		}
	}

	public void tempUp()
	{
		// For example, 40 becomes 41 and is clamped back to 40. If the value is still the unknown
		// marker 999, one press gives 1000 and it is clamped to 40.
		fire.desired_temp_++;
		if (fire.desired_temp_ < temp_min_) fire.desired_temp_ = temp_min_;
		if (fire.desired_temp_ > temp_max_) fire.desired_temp_ = temp_max_;
		set_temp_changed_ = true;
		updateGui();
	}

	public void tempDown()
	{
		// For example, 4 becomes 3 and is clamped back to 4; 999 becomes 998 and is clamped to 40.
		fire.desired_temp_--;
		if (fire.desired_temp_ > temp_max_) fire.desired_temp_ = temp_max_;
		if (fire.desired_temp_ < temp_min_) fire.desired_temp_ = temp_min_;
		set_temp_changed_ = true;
		updateGui();
	}

	public void send()
	{
		// Each send counts only the commands it issues itself; this yields 0, 1 or 2.
		expect_responses = 0;

		if (state_changed_) {
			// Set fire state
			byte[] data_buf = new byte[5];
			// Bytes 0-3 carry the serial in reversed intToBytes order, the same layout
			// onTcpReceive reverses back when it matches status updates.
			System.arraycopy(Util.arrayReverse(Util.intToBytes(fire.getSerial())), 0, data_buf, 0, 4);
			if (fire.state_) {
				// Byte 4 is the requested state: 1 for on, 0 for off.
				data_buf[4] = (byte) 1;
			} else {
				data_buf[4] = (byte) 0;
			}
			TcpPacket packet = new TcpPacket(TcpPacket.CMD_SET_FIRE_STATE, data_buf);
			PairedFires.tcp_comm.sendPacket(packet);
			expect_responses++;
		}
		if (set_temp_changed_) {
			// Set fire temp
			byte[] data_buf = new byte[6];
			System.arraycopy(Util.arrayReverse(Util.intToBytes(fire.getSerial())), 0, data_buf, 0, 4);
			// Elements 2 to 3 of the intToBytes result are reversed into bytes 4-5, giving a
			// two-byte temperature after the four-byte serial.
			System.arraycopy(Util.arrayReverse(Util.subArray(Util.intToBytes(fire.desired_temp_),2,3)), 0, data_buf, 4, 2);
			TcpPacket packet = new TcpPacket(TcpPacket.CMD_SET_DESIRED_TEMP, data_buf);
			PairedFires.tcp_comm.sendPacket(packet);
			expect_responses++;
		}

		LinearLayout refresh_layout = findViewById(R.id.refreshingDialog);
		// The overlay is hidden again only by the status update(s) that answer these commands.
		refresh_layout.setVisibility(LinearLayout.VISIBLE);
	}

	public void onTcpReceive(TcpPacket packet) {
		switch (packet.getReplyCommand())
		{
			case TcpPacket.REPLY_LOG_ON:
				// Logon acknowledge, left over from login activity
				Log.d(TAG, "Received logon command acknowledge, with success = " + packet.getData()[0]);
				break;

			case TcpPacket.REPLY_STATUS_UPDATE:
				Log.d(TAG, "Received fire status update");

				// Is this for us (multiple fires) check serial
				int serial = Util.bytesToInt(Util.arrayReverse(Util.subArray(packet.getData(), 0, 3)));
				if (serial != fire.getSerial()) {
					Log.d(TAG, "Status update is for " + serial + ", waiting for " + fire.getSerial());
					return;
				}

				// Server has responded, reset our timeout counter
				received_status_ = true;
				get_status_attempts_ = 0;

				// Get our status
				int status = Util.bytesToInt(Util.arrayReverse(Util.subArray(packet.getData(), 4, 7)));
				// Update fire state
				fire.state_ = ((status & TcpPacket.ONOFF_FLAG) > 0);
				boolean connected = ((status & TcpPacket.CONNECTED_FLAG) > 0);

				if (!connected) {
					// This dialog closes the activity when it is dismissed.
					showMessage("This fireplace is not currently connected to the server.", true);
					return;
				}

				// Get the temps and update our fire object
				int desired_temp = Util.bytesToInt(Util.arrayReverse(Util.subArray(packet.getData(), 8, 9)));
				int current_temp = Util.bytesToInt(Util.arrayReverse(Util.subArray(packet.getData(), 10, 11)));
				// Server values overwrite any unsent local edits. Clearing both flags makes
				// updateGui disable the send button.
				set_temp_changed_ = false;
				state_changed_ = false;
				fire.desired_temp_ = desired_temp;
				fire.current_temp_ = current_temp;

				Log.d(TAG, "Serial: " + serial + ", State: " + fire.state_ + ", Desired Temp: " + fire.desired_temp_ + ", Current Temp: " + fire.current_temp_ );

				// If two commands were sent, the first reply lowers the count to 1 and returns
				// without touching the screen; the second reply then falls through. With 0 or 1
				// command sent, the first reply updates the screen at once.
				if (expect_responses == 2) {
					expect_responses--;
					return;
				}

				LinearLayout refresh_layout = findViewById(R.id.refreshingDialog);
				refresh_layout.setVisibility(LinearLayout.INVISIBLE);

				updateGui();

				break;

			default:
				Log.e(TAG, "Received bogus reply command: " + packet.getReplyCommand());
				break;
		}
	}

	/**
	 * ERROR_TIMEOUT also comes from RefreshTimer when two status requests in a row go unanswered.
	 */
	public void onTcpError(int error)
	{
		// Timeout, connection and no-internet errors show a dialog that closes the activity;
		// ERROR_LOGON and unknown codes are only logged.
		switch (error)
		{
			case TcpComm.ERROR_TIMEOUT:
				// Server timed out
				showMessage("The SmartHeat server is not responding. Please try logging out then in again.", true);
				break;

			case TcpComm.ERROR_CONNECTION:
				Log.e(TAG, "Error communicating with server");
				showMessage("Communication with the SmartHeat server has stopped. Please try logging out then in again.", true);
				break;

			case TcpComm.ERROR_NO_INTERNET:
				Log.e(TAG, "No internet connection");
				showMessage("No internet connection detected, please check your settings and try again.", true);
				break;

			case TcpComm.ERROR_LOGON:
				// This should be impossible, but we'll deal with it anyway
				Log.d(TAG, "Incorrect logon credentials... WHILE IN REMOTECONTROL!!!");
				break;

			default:
				Log.e(TAG, "Received bogus error: " + error);
				break;
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// First figure out who called us
		if (o != PairedFires.tcp_comm) return;

		// An Integer argument is an error code and a TcpPacket is a reply; any other argument is
		// ignored.
		if (arg instanceof Integer) {
			// It's an error
			onTcpError((Integer) arg);

		} else if (arg instanceof TcpPacket) {
			// It's an incoming data message
			onTcpReceive((TcpPacket) arg);
		}
	}

	/**
	 * Waits 5 seconds on a background thread, then checks on the UI thread whether any status
	 * reply has arrived.
	 */
	private class RefreshTimer extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... dummy) {
			Log.d(TAG, "RefreshTimer start");
			// Cancelling with interruption breaks the sleep. The exception is logged, and this
			// second check then reports the cancel.
			if (isCancelled()) return ASYNC_CANCELLED;
			try {
				// Pause for a brief (well, maybe not so brief) moment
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

			// Did we get a response from the server?
			if (!received_status_) {
				// Nope, ok, we've timed out... give up after the second failure
				get_status_attempts_++;
				// For example, the first expiry raises attempts to 1 and resends the request; the
				// second raises it to 2 and reports ERROR_TIMEOUT. That means about ten seconds
				// before giving up.
				if (get_status_attempts_ >= 2) {
					onTcpError(TcpComm.ERROR_TIMEOUT);
					return;
				}

				// Retry GET_STATES
				PairedFires.tcp_comm.cleanUp();
				TcpPacket packet = new TcpPacket(TcpPacket.CMD_GET_STATES, null);
				PairedFires.tcp_comm.sendPacket(packet);
				// Restart the timer
				if (refresh_timer_task != null) {
					if (refresh_timer_task.getStatus() != Status.FINISHED) {
						refresh_timer_task.cancel(true);
					}
				}
				// A new task instance is needed because an AsyncTask can only be executed once.
				refresh_timer_task = new RefreshTimer();
				refresh_timer_task.execute();
			}
		}
	}

	public void updateGui()
	{
		// Values still at 999 leave the existing text in place.
		onOffSwitch.setChecked(fire.state_);

		// 999 means no temperature known yet
		if (fire.desired_temp_ != 999)
			desiredTempTxt.setText(fire.desired_temp_ + "°");

		if (fire.current_temp_ != 999)
			currentTempTxt.setText(fire.current_temp_ + "°");

		// Disable specific buttons if we hit the limits
		if (fire.desired_temp_ >= temp_max_) {
			tempUpBtn.setClickable(false);
			tempUpBtn.setEnabled(false);
		} else {
			tempUpBtn.setClickable(true);
			tempUpBtn.setEnabled(true);
		}

		if (fire.desired_temp_ <= temp_min_) {
			tempDownBtn.setClickable(false);
			tempDownBtn.setEnabled(false);
		} else {
			tempDownBtn.setClickable(true);
			tempDownBtn.setEnabled(true);
		}

		// If either of the 'changed' variables are set, enable our send button
		if (state_changed_ || set_temp_changed_) {
			sendBtn.setClickable(true);
			sendBtn.setEnabled(true);
		} else {
			sendBtn.setClickable(false);
			sendBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.temp_up_btn) {
			tempUp();
		} else if(v.getId() == R.id.temp_down_btn) {
			tempDown();
		} else if (v.getId() == R.id.send_btn) {
			send();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.on_off_switch) {
			fireOnOff(isChecked);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d (TAG, "onPause() called.");

		// Leaving this screen detaches it from the connection, stops the timer and ends the
		// activity, so returning means opening it again.
		PairedFires.tcp_comm.deleteObserver(this);
		refresh_timer_task.cancel(true);
		finish();
	}

	/**
	 * The dialog cannot be cancelled, so only Ok closes it; when finish_on_close is true, Ok also
	 * closes the activity.
	 */
	public void showMessage(String message, final boolean finish_on_close) {
		// First check that we aren't about to finish and close our context
		if (isFinishing()) return;

		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setPositiveButton("Ok",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog_box, int which) {
				dialog_box.cancel();
				if (finish_on_close) finish();
			}
		})
		.setMessage(message)
		.show();
	}
}
