/*
 * Shows and changes the state of one fire, which arrives as a Parcelable under "LocalFire" in the
 * launching intent. The activity observes localFire.state: onCreate shows a refreshing overlay and
 * asks for a status, and each Boolean notification either redraws every control through updateGui
 * or, when true, stops observing and closes the screen after a dialog. Taps on switches and
 * buttons go through onCheckedChanged and onClick to one method per control, which sends commands
 * to the state object. While the screen is resumed, RefreshTimer asks for a status about every ten
 * seconds until onPause cancels it. Back returns the fire and the last desired temperature to the
 * caller.
 */
package com.alnolor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.alnolor.R;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireComm;

import java.util.Observable;
import java.util.Observer;

public class LocalControl extends AppCompatActivity implements Observer,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "LocalControl";
    Context context = this;
    LocalFire localFire;
    TextView timerOneOffTxt;
    TextView timerOneOnTxt;
    TextView timerTwoOffTxt;
    TextView timerTwoOnTxt;
    ImageButton tempUpBtn;
    ImageButton tempDownBtn;
    TextView currentTempTxt;
    TextView desiredTempTxt;
    SwitchCompat onOffSwitch;
    SwitchCompat flameEffectSwitch;
    SwitchCompat boostModeSwitch;
    SwitchCompat timerOneSwitch;
    SwitchCompat timerTwoSwitch;
    /**
     * The refresh task now waiting; each RefreshTimer replaces it when it reschedules itself, so
     * cancel always reaches the latest one.
     */
    RefreshTimer refresh_timer_task;
    /**
     * Bounds for the desired temperature: updateGui disables a button at each bound, and onTempUp
     * and onTempDown stop at them.
     */
    private final int temp_max_ = 40;
    private final int temp_min_ = 4;
    /**
     * Screen-side copy of the desired temperature, reloaded from state in each updateGui and
     * stepped by the buttons. It is 0 until the first update, which onTempUp treats as below
     * temp_min_.
     */
    int local_store_temp = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_control_screen);
        // The overlay stays until update receives the first Boolean notification.
        this.findViewById(R.id.refreshingDialog).setVisibility(View.VISIBLE);

        final Intent intent = getIntent();
        localFire = intent.getParcelableExtra("LocalFire");
        // Registering here, before the requestStatus at the end of onCreate, lets update receive
        // the reply to that first request.
        localFire.state.addObserver(this);

        //The title needs to be set to the name of the fire
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(localFire.getName());
        }

        currentTempTxt = findViewById(R.id.current_temp_txt);
        desiredTempTxt = findViewById(R.id.desired_temp_txt);
        timerOneOnTxt = findViewById(R.id.fire_timer_one_on_txt);
        timerOneOffTxt = findViewById(R.id.fire_timer_one_off_txt);
        timerTwoOnTxt = findViewById(R.id.fire_timer_two_on_txt);
        timerTwoOffTxt = findViewById(R.id.fire_timer_two_off_txt);
        onOffSwitch = findViewById(R.id.on_off_switch);
        flameEffectSwitch = findViewById(R.id.flame_effect_switch);
        boostModeSwitch = findViewById(R.id.boost_mode_switch);
        timerOneSwitch = findViewById(R.id.timer_one_switch);
        timerTwoSwitch = findViewById(R.id.timer_two_switch);
        tempUpBtn = findViewById(R.id.temp_up_btn);
        tempDownBtn = findViewById(R.id.temp_down_btn);

        // This activity handles all five switches and both buttons, and dispatches on the view id.
        onOffSwitch.setOnCheckedChangeListener(this);
        flameEffectSwitch.setOnCheckedChangeListener(this);
        boostModeSwitch.setOnCheckedChangeListener(this);
        timerOneSwitch.setOnCheckedChangeListener(this);
        timerTwoSwitch.setOnCheckedChangeListener(this);
        tempUpBtn.setOnClickListener(this);
        tempDownBtn.setOnClickListener(this);

        // First status request; later ones come from the RefreshTimer that onResume starts.
        localFire.state.requestStatus(this);
    }
    /* Listen to the up nav button */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The caller gets the screen-side temperature under "localFireState" and the fire object
        // under "LocalFire".
        returnIntent.putExtra("localFireState",local_store_temp);
        returnIntent.putExtra("LocalFire",localFire);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        // A fresh task is created on each resume because an AsyncTask can execute only once.
        refresh_timer_task = new RefreshTimer();
        refresh_timer_task.execute();
        super.onResume();
    }

    /* Turns the fire on or off depending on which action is called for.
     * This function does not directly set the switch to the new position.
     * The RefreshTimer function will do that for us.
     */
    public void onFireOnOffSwitch(Boolean is_checked) {
            // Equal values mean the switch is only being synced from state, since updateGui calls
            // setChecked with the state's own value, so no command is sent back.
            if (localFire.state.is_fire_on != is_checked) {

                if (localFire.state.is_fire_on) {
                    localFire.state.powerOff(this);
                } else {
                    // The dialog only informs: powerOn is sent straight after show, without
                    // waiting for Ok.
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage("Beginning ignition sequence, this will take a few seconds...")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();

                    localFire.state.powerOn(this);
                }
            }
    }

    /**
     * Below temp_min_ (for example 0 before the first update), this requests exactly 4. Otherwise,
     * below temp_max_, both copies go up by one: a desired value of 21 shows "22°" and sends 22.
     */
    public void onTempUp() {
        if (local_store_temp < temp_min_ ) {
            localFire.state.setDesiredTemp(this,temp_min_);
            desiredTempTxt.setText(temp_min_ + "°");
        } else if (local_store_temp < temp_max_) {
            local_store_temp++;
            desiredTempTxt.setText(local_store_temp + "°");
            // The pre-increment writes the new value into state.desired_temp before sending it, so
            // state and local_store_temp stay equal.
            localFire.state.setDesiredTemp(this,++localFire.state.desired_temp);
        }
    }

    /**
     * Above temp_max_, this requests 40 and leaves the text as it is. Otherwise, above temp_min_,
     * both copies go down by one: 21 shows "20°" and sends 20.
     */
    public void onTempDown() {
        if (local_store_temp > temp_max_) {
            localFire.state.setDesiredTemp(this,temp_max_);
        } else if (local_store_temp > temp_min_) {
            local_store_temp--;
            desiredTempTxt.setText(local_store_temp + "°");
            // Same in-place step as onTempUp, downward; at 4 neither branch runs and nothing is
            // sent.
            localFire.state.setDesiredTemp(this,--localFire.state.desired_temp);
        }
    }

    // Turns the flame effect on or off.
    public void onFlameEffectSwitch(Boolean is_checked) {
        // Same guard as onFireOnOffSwitch: a command goes out only when the switch differs from
        // the state's value.
        if (localFire.state.is_flame_effect_only_on != is_checked) {
            if (localFire.state.is_flame_effect_only_on) {
                localFire.state.flameEffectOff(this);
            } else {
                localFire.state.flameEffectOn(this);
            }
        }
    }

    // Turns the fan boost on or off.
    public void onFanBoostSwitch(Boolean is_checked) {
        // Guarded the same way, so a redraw of this switch does not toggle fan boost.
        if (localFire.state.is_fan_boost_on != is_checked) {
            if (localFire.state.is_fan_boost_on) {
                localFire.state.fanBoostOff(this);
            } else {
                localFire.state.fanBoostOn(this);
            }
        }
    }

    // Does the job of turning timer 1 on or off
    public void onTimer1Switch(Boolean is_checked) {
        // Guarded the same way against echoing a redraw back as a timer command.
        if (localFire.state.is_timer1_active != is_checked) {
            if (localFire.state.is_timer1_active) {
                localFire.state.timer1Off(this);
            } else {
                localFire.state.timer1On(this);
            }
        }
    }

    // Does the job of turning timer 2 on or off
    public void onTimer2Switch(Boolean is_checked) {
        if (localFire.state.is_timer2_active != is_checked) {
            if (localFire.state.is_timer2_active) {
                localFire.state.timer2Off(this);
            } else {
                localFire.state.timer2On(this);
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only Boolean payloads from this fire's state are handled; other observables and payloads
        // are ignored.
        if (observable == localFire.state) {
            if (o instanceof Boolean) {
                boolean is_old = (Boolean) o;

                // Any reply hides the overlay, whether true or false.
                this.findViewById(R.id.refreshingDialog).setVisibility(View.INVISIBLE);

                if (is_old) {
                    // On a true payload, observing and refreshing both stop, so no more redraws or
                    // status requests follow.
                    this.localFire.state.deleteObserver(this);
                    refresh_timer_task.cancel(true);

                    // No dialog is built for an activity that is already closing; otherwise
                    // pressing Ok finishes the screen.
                    if (isFinishing()) {
                        return;
                    }

                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage(R.string.no_reply_control)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            }).show();
                } else {
                    android.util.Log.d(TAG, "Received localFire state update notification");
                    updateGui();
                }
            }
        }
    }

    public void updateGui() {
        // Update the switch states
        onOffSwitch.setChecked(localFire.state.is_fire_on);
        boostModeSwitch.setChecked(localFire.state.is_fan_boost_on);
        flameEffectSwitch.setChecked(localFire.state.is_flame_effect_only_on);

            // The copy is taken before the 999 check, so it follows desired_temp even when the
            // text is left unchanged.
            local_store_temp = localFire.state.desired_temp;
        if (localFire.state.desired_temp != 999) {
            desiredTempTxt.setText(localFire.state.desired_temp + "°");
        }

        if (localFire.state.current_temp != 999) {
            currentTempTxt.setText(localFire.state.current_temp + "°");
        }

        timerOneSwitch.setChecked(localFire.state.is_timer1_active);
        // Timer texts are shown exactly as state holds them, with no formatting.
        timerOneOnTxt.setText(localFire.state.timer1_on);
        timerOneOffTxt.setText(localFire.state.timer1_off);

        timerTwoSwitch.setChecked(localFire.state.is_timer2_active);
        timerTwoOnTxt.setText(localFire.state.timer2_on);
        timerTwoOffTxt.setText(localFire.state.timer2_off);

        // A button is disabled at its bound; between updates onTempUp and onTempDown stop at it
        // themselves.
        if (localFire.state.desired_temp >= temp_max_) {
            tempUpBtn.setClickable(false);
            tempUpBtn.setEnabled(false);
        } else {
            tempUpBtn.setClickable(true);
            tempUpBtn.setEnabled(true);
        }

        if (localFire.state.desired_temp <= temp_min_) {
            tempDownBtn.setClickable(false);
            tempDownBtn.setEnabled(false);
        } else {
            tempDownBtn.setClickable(true);
            tempDownBtn.setEnabled(true);
        }

        // Making sure that the fan boost and flame effect buttons are disabled when the fire is off
        if (localFire.state.is_fire_on) {
            boostModeSwitch.setClickable(true);
            flameEffectSwitch.setClickable(true);
        } else {
            boostModeSwitch.setClickable(false);
            flameEffectSwitch.setClickable(false);
        }
    }

    public void onClick(View v) {
        // A view has one id, so at most one of these two checks matches.
        if (v.getId() == R.id.temp_up_btn) {
            onTempUp();
        }
        if (v.getId() == R.id.temp_down_btn) {
            onTempDown();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches with other ids fall through all branches and are ignored.
        if (buttonView.getId() == R.id.on_off_switch) {
            onFireOnOffSwitch(isChecked);
        }
        else if (buttonView.getId() == R.id.flame_effect_switch) {
            onFlameEffectSwitch(isChecked);
        } else if (buttonView.getId() == R.id.boost_mode_switch) {
            onFanBoostSwitch(isChecked);
        } else if (buttonView.getId() == R.id.timer_one_switch) {
            onTimer1Switch(isChecked);
        } else if (buttonView.getId() == R.id.timer_two_switch) {
            onTimer2Switch(isChecked);
        }
    }

    public void onPause() {
        super.onPause();
        android.util.Log.d(TAG, "onPause() called.");
        // A cancelled AsyncTask does not run onPostExecute, so cancelling here stops both the next
        // status request and the reschedule.
        refresh_timer_task.cancel(true);
        LocalFireComm.cleanUp();
    }

    //This is here to refresh the screen every time it sleeps.
    private class RefreshTimer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(final Void... params) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt, such as the one from cancel(true), ends the sleep early; a
                // cancelled task then skips onPostExecute.
                android.util.Log.d(TAG, e.getClass() + ", Had trouble sleeping");
            }

            return null;
        }

        protected void onPostExecute(final Void result) {
            // The outer activity serves as the context for the request.
            localFire.state.requestStatus(context);
            refresh_timer_task = new RefreshTimer();
            refresh_timer_task.execute();
        }
    }
}
