package com.alnolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnolor.Host;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PairedFiresTest {

    @Test
    public void pairedFireIsListedUnavailable() {
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.9", 1234, 4321), "Lounge");

        try (ActivityController<PairedFires> controller = Robolectric.buildActivity(PairedFires.class).setup()) {
            Host.idle(500);
            String screen = Host.screen(controller.get());
            assertTrue(screen, screen.startsWith("Title: Fireplaces\n"));
            assertTrue(screen, screen.contains("\nLounge Unavailable\n"));
        }
    }

    @Test
    public void aStoredFireHeardOnTheWifiIsLocalAtItsNewAddress() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.9", 100001, 1234), "Lounge");

        try (ActivityController<PairedFires> controller = Robolectric.buildActivity(PairedFires.class).setup()) {
            PairedFires activity = controller.get();
            assertTrue(Host.waitFor(() -> Host.screen(activity).contains("\nLounge Local\n"), 5000));
            assertEquals("10.77.0.2", new LocalFireList(Host.context()).getFireBySerial(100001).getIp());
        }
    }
}
