/*
 * Handles logging in to the remote server. It checks internet access and that both fields are
 * filled in, then creates a Login, and the result comes back through the LoginListener callbacks.
 * A refreshing overlay is shown while waiting, and every callback hides it. On success it stores
 * the credentials held by PairedFires.tcp_comm, marks both TcpComm and the application as logged
 * in, and opens PairedFires as a fresh task. On failure or timeout it shows a message and calls
 * cleanUp on the connection, so the user can try again.
 */
package com.alnolor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alnolor.AlnoLorApplication;
import com.alnolor.R;
import com.alnolor.listener.LoginListener;
import com.alnolor.util.CredentialStore;
import com.alnolor.util.Login;
import com.alnolor.util.Network;
import com.alnolor.util.TcpComm;

public class RemoteLogin extends AppCompatActivity implements View.OnClickListener, LoginListener
{
	private static final String TAG = "RemoteLogin";

	/**
	 * Holds the Login for the latest attempt; each button press that passes validation replaces
	 * it.
	 */
	Login login;

	EditText editUsername, editPassword;
	Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_login_screen);

		// Set the title bar
		ActionBar actbar = getSupportActionBar();
		if (actbar != null) {
			actbar.setDisplayShowHomeEnabled(true);
			actbar.setDisplayHomeAsUpEnabled(true);
		}

		// Get references to gui objects
		editUsername = findViewById(R.id.editUsername);
		editPassword = findViewById(R.id.editPassword);
		loginButton = findViewById(R.id.buttonLogin);
		loginButton.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				// Up returns to PairedFires; CLEAR_TOP removes any activities stacked above an
				// existing PairedFires.
				Intent intent = new Intent(this, PairedFires.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	public void onButtonLoginClick()
	{
		// First make sure we have an internet connection
		if (!Network.haveInternetAccess(this)) {
			showMessage("No internet connection detected, please check your settings and try again.", false);
			return;
		}

		// Hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editUsername.getWindowToken(), 0);

		// Username
		String username = editUsername.getText().toString();
		// Only emptiness is rejected; a name made of spaces passes.
		if(username.length() < 1) {
			showMessage("Please enter your smart heat username", false);
			return;
		}

		// Password
		String pswd = editPassword.getText().toString();
		if(pswd.length() < 1) {
			showMessage("Please enter your smart heat password", false);
			return;
		}

		// The overlay shown next stays up until one of the LoginListener methods below hides it.
		login = new Login(this, username, pswd);

		LinearLayout refresh_layout = findViewById(R.id.refreshingDialog);
		refresh_layout.setVisibility(LinearLayout.VISIBLE);
	}

	public void showMessage(String message, final boolean finish_on_close) {
		// First check that we aren't about to finish and close our context
		if (isFinishing()) return;

		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setPositiveButton("Ok",
		  new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog_box, int which) {
				dialog_box.cancel();
				if (finish_on_close) finish();
			}
		})
		.setMessage(message)
		.show();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonLogin) {
			onButtonLoginClick();
		}
	}

	@Override
	public void LoginFail() {
		LinearLayout refresh_layout = findViewById(R.id.refreshingDialog);
		refresh_layout.setVisibility(LinearLayout.INVISIBLE);
		showMessage("The username or password you have entered are not correct, please check your spelling and cases then try again.", false);
		PairedFires.tcp_comm.cleanUp();
	}

	@Override
	public void LoginTimeout() {
		LinearLayout refresh_layout = findViewById(R.id.refreshingDialog);
		refresh_layout.setVisibility(LinearLayout.INVISIBLE);
		showMessage("Received no response from the server, please try again.", false);
		PairedFires.tcp_comm.cleanUp();
	}

	@Override
	public void LoginSuccess() {
		// We're logged in, store these credentials for future use
		CredentialStore.setCredentials(getApplicationContext(), PairedFires.tcp_comm.getUsername(), PairedFires.tcp_comm.getPassword());
		TcpComm.logged_in = true;

		// ...and for passing around far and wide
		AlnoLorApplication app = (AlnoLorApplication) getApplication();
		// The flag is set both on TcpComm and on the application object, so code using either sees
		// the logged-in state.
		app.logged_in = true;

		finish();
		Intent intent = new Intent(this, PairedFires.class);
		// CLEAR_TASK with NEW_TASK makes PairedFires the only activity in a new task, so Back
		// cannot return to this login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		LinearLayout refresh_layout = findViewById(R.id.refreshingDialog);
		refresh_layout.setVisibility(LinearLayout.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d (TAG, "onPause() called.");
		// Any pause closes the login screen, so leaving the app discards what was typed.
		finish();
	}
}
