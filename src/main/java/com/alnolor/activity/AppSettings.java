/*
 * Shows the app's version and lets the user log in to or out of the remote account. onCreate shows
 * the version name. It shows the username and swaps the login button for logout only when stored
 * credentials exist and the application's logged_in flag is set. Login opens RemoteLogin with
 * flags that clear the existing task. Logout removes the stored credentials, clears the flag,
 * calls cleanUp on PairedFires.tcp_comm and drops the remote fires from the shared list, then
 * shows the login button again.
 */
package com.alnolor.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alnolor.AlnoLorApplication;
import com.alnolor.R;
import com.alnolor.util.CredentialStore;

public class AppSettings extends AppCompatActivity implements View.OnClickListener {
    Button loginBtn;
    Button logoutBtn;
    LinearLayout usernameLL;
    TextView usernameTxt;
    TextView versionTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_settings_screen);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.versionTxt = findViewById(R.id.app_version_text);
        // If the package can't be found, the stack trace is printed and the version text stays as
        // the layout set it.
        try {
            this.versionTxt.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.usernameLL = findViewById(R.id.username_layout);
        this.loginBtn = findViewById(R.id.buttonLogin);
        this.logoutBtn = findViewById(R.id.buttonLogout);
        this.loginBtn.setOnClickListener(this);
        this.logoutBtn.setOnClickListener(this);
        this.usernameTxt = findViewById(R.id.username_txt);
        CredentialStore.Credentials mCredentials = CredentialStore.getCredentials(getApplicationContext());
        // Both checks are needed: saved credentials alone don't show the account unless logged_in
        // is also set on the application object.
        if (mCredentials != null && ((AlnoLorApplication) getApplication()).logged_in) {
            this.usernameTxt.setText(mCredentials.getUsername());
            this.usernameLL.setVisibility(View.VISIBLE);
            this.loginBtn.setVisibility(View.GONE);
            this.logoutBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonLogin) {
            // Open the login screen as a new task, clearing the back stack
            Intent myIntent = new Intent(this, RemoteLogin.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
        } else if (v.getId() == R.id.buttonLogout) {
            // The stored credentials and the flag are cleared first, so a later onCreate here will
            // not show the account as logged in.
            CredentialStore.removeCredentials(getApplicationContext());
            ((AlnoLorApplication) getApplication()).logged_in = false;
            // tcp_comm is reached through the PairedFires class, so this runs without that screen
            // being open.
            PairedFires.tcp_comm.cleanUp();
            ((AlnoLorApplication) getApplication()).fireList.RemoveRemoteFires();
            // Hides the username and logout button and shows login, the same visibility onCreate
            // leaves when its check fails.
            this.usernameLL.setVisibility(View.GONE);
            this.logoutBtn.setVisibility(View.GONE);
            this.loginBtn.setVisibility(View.VISIBLE);
        }
    }
}
