package com.alnolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.Host;
import com.alnolor.R;
import com.alnolor.fires.FireState;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalControlTest {

    @Test
    public void aLocalFireIsControlledFromItsRow() {
        try (ActivityController<PairedFires> paired = pairedWith(new LocalFire("10.77.0.2", 100001, 1234), "Lounge");
             ActivityController<LocalControl> controller = Robolectric.buildActivity(LocalControl.class, openRow(paired, 0)).setup()) {
            LocalControl activity = controller.get();
            FireState state = activity.localFire.state;
            assertTrue(Host.screen(activity).startsWith("Title: Lounge\n"));
            // Timer 2 ending at 22:30 comes from the fire's status reply, so this waits until the
            // first reply has been applied.
            assertTrue(Host.waitFor(() -> state.timer2_off.equals("22:30"), 5000));
            // This is the whole screen before any change: fire off, 21° desired, 18° shown, timer
            // 1 off and timer 2 on.
            assertEquals("Title: Lounge\nFire on [off]\nFlame effect [off]\nFan boost [off]\n21°\n18°\n"
                    + "Timer 1 [off]\n06:30\n08:00\nTimer 2 [on]\n17:00\n22:30\n", Host.screen(activity));

            // Turning the fire on shows the ignition notice, which must be dismissed before the
            // next tap.
            activity.findViewById(R.id.on_off_switch).performClick();
            assertEquals("Beginning ignition sequence, this will take a few seconds...", Host.dialogMessage());
            Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
            activity.findViewById(R.id.temp_up_btn).performClick();
            // The shown temperature changes at once, before the fire confirms it.
            assertTrue(Host.screen(activity).contains("\n22°\n"));
            // The fire has up to 15 s to report that it is on and set to 22.
            assertTrue(Host.waitFor(() -> state.is_fire_on && state.desired_temp == 22, 15000));
            assertTrue(activity.findViewById(R.id.flame_effect_switch).isClickable());

            // Each switch flips: flame effect, fan boost and timer 1 go on, and timer 2 goes off.
            for (int id : new int[]{R.id.flame_effect_switch, R.id.boost_mode_switch, R.id.timer_one_switch, R.id.timer_two_switch}) {
                activity.findViewById(id).performClick();
            }
            // One tap down takes 22 back to 21.
            activity.findViewById(R.id.temp_down_btn).performClick();
            assertTrue(Host.waitFor(() -> state.is_flame_effect_only_on && state.is_fan_boost_on && state.is_timer1_active
                    && !state.is_timer2_active && state.desired_temp == 21, 15000));
            Host.idle(100);
            assertEquals("Title: Lounge\nFire on [on]\nFlame effect [on]\nFan boost [on]\n21°\n18°\n"
                    + "Timer 1 [on]\n06:30\n08:00\nTimer 2 [off]\n17:00\n22:30\n", Host.screen(activity));
        }
    }

    @Test
    public void backHandsTheDesiredTemperatureToTheListWhichSetsIt() {
        try (ActivityController<PairedFires> paired = pairedWith(new LocalFire("10.77.0.3", 100002, 5678), "Den")) {
            Intent open = openRow(paired, 0);
            int sent;
            try (ActivityController<LocalControl> controller = Robolectric.buildActivity(LocalControl.class, open).setup()) {
                LocalControl activity = controller.get();
                // Once the refreshing overlay is gone, desired_temp holds the value the fire
                // reported.
                assertTrue(Host.waitFor(() -> !activity.findViewById(R.id.refreshingDialog).isShown(), 5000));
                // One tap up asks for one degree more; for example, 21 becomes 22.
                sent = activity.localFire.state.desired_temp + 1;
                activity.findViewById(R.id.temp_up_btn).performClick();
                // Back must set RESULT_OK. The result is then delivered to the list as if the
                // control screen had returned to it.
                activity.onBackPressed();
                controller.pause();
                ShadowActivity shadow = shadowOf(activity);
                assertEquals(Activity.RESULT_OK, shadow.getResultCode());
                shadowOf(paired.get()).receiveResult(open, shadow.getResultCode(), shadow.getResultIntent());
            }
            // The list resumes with the result; its wifiDialog overlay must go away once it has
            // refreshed.
            paired.resume();
            View refreshing = paired.get().findViewById(R.id.wifiDialog);
            assertTrue(Host.waitFor(() -> !refreshing.isShown(), 5000));
            // Byte 4 of the fire's status data, asked for on the test's own socket, must read the
            // temperature that was sent.
            assertTrue(Host.waitFor(() -> Host.fireStatus("10.77.0.3")[4] == sent, 3000));
        }
    }

    @Test
    public void aFireThatDoesNotAnswerEndsTheScreenAfterTheRetries() {
        try (ActivityController<LocalControl> controller = openOnAFireThatDoesNotAnswer()) {
            LocalControl activity = controller.get();
            long start = System.currentTimeMillis();
            // The dialog must come within 12 s but not before 6 s, since the screen retries before
            // it gives up.
            assertTrue(Host.waitFor(() -> Host.dialog() != null, 12000));
            assertTrue(System.currentTimeMillis() - start > 6000);
            assertEquals(activity.getString(R.string.no_reply_control), Host.dialogMessage());
            Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
            // Confirming the no-reply dialog ends the screen.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theTemperatureButtonsStopAtFortyAndFour() {
        try (ActivityController<LocalControl> controller = openOnAFireThatDoesNotAnswer()) {
            LocalControl activity = controller.get();
            View up = activity.findViewById(R.id.temp_up_btn);
            View down = activity.findViewById(R.id.temp_down_btn);
            // Each case holds the desired temperature, whether up is enabled and whether down is
            // enabled. At 40 up is disabled, at 4 down is disabled, and at 39 and 5 both buttons
            // work.
            int[][] cases = {{40, 0, 1}, {39, 1, 1}, {5, 1, 1}, {4, 1, 0}};
            for (int[] c : cases) {
                activity.localFire.state.desired_temp = c[0];
                activity.updateGui();
                assertEquals(c[1] == 1, up.isEnabled());
                assertEquals(c[2] == 1, down.isEnabled());
            }
            // A stored temperature of 0 lies below the range, so up yields the lowest value, 4,
            // and not 1.
            activity.local_store_temp = 0;
            activity.onTempUp();
            assertEquals(4, activity.localFire.state.new_desired_temp);
            // 999 lies above the range, so down yields 40.
            activity.local_store_temp = 999;
            activity.onTempDown();
            assertEquals(40, activity.localFire.state.new_desired_temp);

            // Taps faster than the status refresh stop at the bounds too.
            int[][] taps = {{39, R.id.temp_up_btn, 40}, {5, R.id.temp_down_btn, 4}};
            // Two quick taps from 39 stop at 40 and not 41, and from 5 they stop at 4, although
            // desired_temp still holds the old value.
            for (int[] t : taps) {
                activity.localFire.state.desired_temp = t[0];
                activity.updateGui();
                activity.findViewById(t[1]).performClick();
                activity.findViewById(t[1]).performClick();
                assertEquals(t[2], activity.localFire.state.new_desired_temp);
            }
        }
    }

    /** LocalControl for a fire at an address of the stand-ins' network where no fire answers. */
    private static ActivityController<LocalControl> openOnAFireThatDoesNotAnswer() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        // This LocalFire constructor takes the serial, the name and the IP, and the extra key here
        // is "LocalFire".
        Intent intent = new Intent(Host.context(), LocalControl.class).putExtra("LocalFire", new LocalFire(100009, "Lost", "10.77.0.9"));
        return Robolectric.buildActivity(LocalControl.class, intent).setup();
    }

    /** PairedFires on the fire stand-ins' WiFi, once its search has listed fire, paired under name, as Local. */
    static ActivityController<PairedFires> pairedWith(LocalFire fire, String name) {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        new LocalFireList(Host.context()).pairFire(fire, name);
        ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class).setup();
        // The row shows the name with Local once the fire has been heard on the WiFi.
        assertTrue(Host.waitFor(() -> Host.screen(paired.get()).contains("\n" + name + " Local\n"), 5000));
        // The search round ends 1.5 s after the last reply.
        Host.idle(2000);
        return paired;
    }

    /** Taps a row and pauses the list, as opening another screen does; returns the intent it started. */
    static Intent openRow(ActivityController<? extends Activity> list, int row) {
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        rows.getChildAt(row).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused as opening LocalControl would pause it, so results and resumes reach
        // it as on the phone.
        list.pause();
        assertFalse(intent == null);
        return intent;
    }
}
