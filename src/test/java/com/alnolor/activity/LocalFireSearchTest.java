package com.alnolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alnolor.Host;
import com.alnolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocalFireSearchTest {

    @Test
    public void addFireMenuSearchesTheWifiForFires() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        try (ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class).setup()) {
            Host.idle(200);
            // With WiFi set, the add item must start LocalFireSearch rather than show a dialog.
            shadowOf(paired.get()).clickMenuItem(R.id.add_local_fire);
            Intent search = shadowOf(paired.get()).getNextStartedActivity();
            assertEquals(LocalFireSearch.class.getName(), search.getComponent().getClassName());
            paired.pause();
            try (ActivityController<LocalFireSearch> controller = Robolectric.buildActivity(LocalFireSearch.class, search).setup()) {
                LocalFireSearch activity = controller.get();
                // The found list appears only when the search has ended; this allows it up to 8 s.
                assertTrue(Host.waitFor(() -> activity.findViewById(R.id.found_fires_listview).isShown(), 8000));
                Host.idle(100);
                String screen = Host.screen(activity);
                // Both fires are listed by name, serial 100001 first, each marked Unpaired.
                assertTrue(screen, screen.contains("ESCEA_100001\nUnpaired\nESCEA_100002\nUnpaired\n"));
            }
        }
    }

    @Test
    public void addFireMenuNeedsWifi() {
        // No WiFi is set up here, so the add item starts nothing and shows the WiFi notice
        // instead.
        try (ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class).setup()) {
            shadowOf(paired.get()).clickMenuItem(R.id.add_local_fire);
            assertNull(shadowOf(paired.get()).getNextStartedActivity());
            assertEquals("Fires can only be added if you are connected to a local WiFi network.", Host.dialogMessage());
        }
    }

    @Test
    public void noFireFoundAfterThreeRoundsUntilTryAgain() {
        Host.wifi(Host.LOOPBACK_IP, 8);
        try (ActivityController<LocalFireSearch> controller = Robolectric.buildActivity(LocalFireSearch.class).setup()) {
            LocalFireSearch activity = controller.get();
            View noFire = activity.findViewById(R.id.no_fire_found_layout);
            View searching = activity.findViewById(R.id.searching_layout);
            long start = System.currentTimeMillis();
            assertTrue(Host.waitFor(noFire::isShown, 10000));
            // The no-fire layout must not come sooner than 4 s, which shows the rounds ran before
            // giving up.
            assertTrue(System.currentTimeMillis() - start > 4000);
            // The searching layout is hidden as INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, searching.getVisibility());

            activity.findViewById(R.id.try_again_btn).performClick();
            // Try again brings the searching layout back at once, and the same wait then repeats.
            assertTrue(searching.isShown());
            start = System.currentTimeMillis();
            assertTrue(Host.waitFor(noFire::isShown, 10000));
            assertTrue(System.currentTimeMillis() - start > 4000);
        }
    }
}
