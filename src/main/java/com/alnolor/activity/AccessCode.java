/*
 * Lets the user pair a discovered local fireplace by naming it and confirming its access code.
 * onCreate reads the LocalFire from the launching intent's "local_fire" extra and shows its
 * serial. The add item in the options menu runs onAddLocalFire, which checks the name, parses the
 * code and compares it with the fire's own pin. It then pairs the fire through LocalFireList,
 * opens PairedFires and closes this screen. Input errors are shown through showMessage as modal
 * dialogs that keep the screen open, and onPause calls LocalFireComm.cleanUp.
 */
package com.alnolor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alnolor.R;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireComm;
import com.alnolor.fires.LocalFireList;

public class AccessCode extends AppCompatActivity {
    private static final String TAG = "AccessCode";
    EditText fireNameEditTxt;
    EditText firePinEditTxt;
    TextView fireSerialTxt;
    /**
     * Fire being paired, taken from the intent; its pin is what the typed code must equal.
     */
    LocalFire localFire;
    LocalFireList localFireList;
    /**
     * Same object as this, set in onCreate; used to finish the screen after PairedFires is
     * started, including from inside dialog listeners.
     */
    Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_fire_details);
        this.mActivity = this;
        // The intent is kept when the activity is recreated, so the fire is read from it each time.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.localFire = extras.getParcelable("local_fire");
            Log.d(TAG, "local_fire");
        } else {
            finish();
        }
        // A new LocalFireList on the application context, used both to look for an existing
        // pairing and to store the new one.
        this.localFireList = new LocalFireList(getApplicationContext());
        this.fireSerialTxt = findViewById(R.id.fire_serial_txt);
        this.fireSerialTxt.setText(String.valueOf(this.localFire.getSerial()));
        this.fireNameEditTxt = findViewById(R.id.fire_name_edittxt);
        this.firePinEditTxt = findViewById(R.id.fire_pin_edittxt);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_fire_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here; every item, home/up included, still goes on to the
        // superclass.
        if (item.getItemId() == R.id.add_local_fire) {
            onAddLocalFire();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onAddLocalFire() {
        final String name = this.fireNameEditTxt.getText().toString();
        // Names must be 1 to 50 characters: an empty field or a 51-character name shows a dialog
        // and nothing is paired.
        if (name.length() < 1) {
            showMessage("Please enter a name for this fireplace, Eg... 'Lounge Fireplace'", false);
        } else if (name.length() > 50) {
            showMessage("Please limit the fireplace name to 50 characters", false);
        } else {
            String pinNum = this.firePinEditTxt.getText().toString();
            int pin = 0;
            if (pinNum.length() < 1) {
                showMessage("Please enter the access code for this fireplace. This is a four digit number found with the serial number under the batteries of your fireplace remote control unit", false);
                return;
            }
            // parseInt accepts any integer text, so "0012" gives 12 and must then match the fire's
            // pin; text such as "12a" throws and is reported as a bad format.
            try {
                pin = Integer.parseInt(pinNum);
            } catch (Exception e) {
                Log.d(TAG, e.getClass() + ", " + e.getMessage());
                showMessage("Please enter a valid access code in the format 'XXXX' Eg... '1234'", false);
                return;
            }
            if (pin != this.localFire.getPin()) {
                showMessage("The access code you have entered does not match the selected fireplace", false);
                return;
            }
            // Built before the branch so the confirmed-rename path and the direct path open the
            // same PairedFires screen.
            final Intent i = new Intent(this, PairedFires.class);
            // Already paired fires are only renamed after the user confirms
            if (this.localFireList.isSerialPaired(this.localFire.getSerial())) {
                new AlertDialog.Builder(this).setCancelable(false).setMessage("The localFire you have selected is already paired with the name '" + this.localFire.getName() + "'. Would you like to rename it to '" + name + "'?").setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog; the typed name and code stay for the
                        // user to change.
                        dialog.cancel();
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pairs under the new name, then opens PairedFires and finishes this
                        // screen, as the path for an unpaired fire below does.
                        AccessCode.this.localFireList.pairFire(AccessCode.this.localFire, name);
                        dialog.cancel();
                        AccessCode.this.startActivity(i);
                        AccessCode.this.mActivity.finish();
                    }
                }).show();
                // Returns at once so the unpaired path does not also run while the dialog waits
                // for an answer.
                return;
            }
            this.localFireList.pairFire(this.localFire, name);
            startActivity(i);
            this.mActivity.finish();
        }
    }

    /**
     * Shows a non-cancelable dialog with an Ok button, and Ok also finishes the activity when
     * finish_on_close is true; every call in this class passes false. Nothing is shown once the
     * activity is finishing.
     */
    public void showMessage(String msg, final boolean finish_on_close) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (finish_on_close) {
                        AccessCode.this.finish();
                    }
                }
            }).setMessage(msg).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() called.");
        // Runs each time the screen loses the foreground, including right after PairedFires is
        // started.
        LocalFireComm.cleanUp();
    }
}
