/*
 * Exercises FireState against the fire that Host reaches on its network: a status request fills
 * every field, then each setting is flipped and flipped back, waiting each time until the state
 * shows it. A second test calls update() directly with the object held in the private comm_ field
 * and checks that repeated unanswered timer requests after a status reply never notify observers
 * with TRUE.
 */
package com.alnolor.fires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnolor.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FireStateTest {

    @Test
    public void eachAcknowledgementSetsItsSetting() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        FireState state = new FireState("10.77.0.3");
        state.requestStatus(Host.context());
        // The wait is on timer2_off reaching 23:00; the other fields are asserted once it has.
        assertTrue(Host.waitFor(() -> state.timer2_off.equals("23:00"), 5000));
        assertTrue(state.is_fire_on && state.is_fan_boost_on && !state.is_flame_effect_only_on && state.is_timer1_active && !state.is_timer2_active);
        assertEquals(22, state.current_temp);
        assertEquals("07:00 09:15 18:45", state.timer1_on + " " + state.timer1_off + " " + state.timer2_on);
        // The starting desired temperature is kept so the second pass can restore it.
        int desired = state.desired_temp;

        // Each setting to its other value and back, so the stand-in ends as it began.
        for (boolean back : new boolean[]{false, true}) {
            acknowledged(() -> state.is_fire_on == back, () -> { if (back) state.powerOn(Host.context()); else state.powerOff(Host.context()); });
            acknowledged(() -> state.is_fan_boost_on == back, () -> { if (back) state.fanBoostOn(Host.context()); else state.fanBoostOff(Host.context()); });
            // Flame effect and timer 2 start off, so their checks use != to expect on in the first
            // pass and off in the second.
            acknowledged(() -> state.is_flame_effect_only_on != back, () -> { if (back) state.flameEffectOff(Host.context()); else state.flameEffectOn(Host.context()); });
            acknowledged(() -> state.is_timer1_active == back, () -> { if (back) state.timer1On(Host.context()); else state.timer1Off(Host.context()); });
            acknowledged(() -> state.is_timer2_active != back, () -> { if (back) state.timer2Off(Host.context()); else state.timer2On(Host.context()); });
            // 30 on the first pass, then the saved value, so the fire ends at its starting
            // temperature.
            int temp = back ? desired : 30;
            acknowledged(() -> state.desired_temp == temp, () -> state.setDesiredTemp(Host.context(), temp));
        }
    }

    @Test
    public void unansweredTimerRequestsAreRetriedAfterEachStatusReply() throws Exception {
        FireState state = new FireState("10.77.0.9");
        // comm_ is read by reflection so that update() can receive, as its first argument, the
        // same Observable the state holds.
        Field field = FireState.class.getDeclaredField("comm_");
        field.setAccessible(true);
        Observable comm = (Observable) field.get(state);
        List<Object> told = new ArrayList<>();
        state.addObserver((observable, data) -> told.add(data));
        FirePacket status = new FirePacket(new byte[]{0x47, FirePacket.RESPONSE_STATUS, 6, 0, 0, 0, 0, 21, 18, 0, 0, 0, 0, 0, 0x46}, "10.77.0.9");

        // Two refreshes, each with four unanswered timer requests: within the five attempts each time.
        for (int refresh = 0; refresh < 2; refresh++) {
            state.update(comm, status);
            for (int i = 0; i < 4; i++) state.update(comm, FirePacket.COMMAND_TIMERSPLEASE);
        }
        assertFalse(told.contains(Boolean.TRUE));
    }

    /**
     * Sends one command, then allows 3000 ms for the state to show its setting; a failed wait
     * fails the test at that setting.
     */
    private static void acknowledged(BooleanSupplier setting, Runnable command) {
        command.run();
        assertTrue(Host.waitFor(setting, 3000));
    }
}
