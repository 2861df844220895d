/*
 * Tests the list of PairedFires. It covers how each paired or account fire is marked (Local,
 * Remote or Unavailable), updating a stored fire that is heard at a new address, removing a local
 * fire by swiping with a confirmation, and logging in at start from stored credentials.
 * Host.screen shows a row as its name and status on one line. The After method closes the static
 * server connection a test may have opened.
 */
package com.alnolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.Host;
import com.alnolor.R;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireList;
import com.alnolor.util.CredentialStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PairedFiresTest {

    @After
    public void disconnect() {
        Host.disconnect();
    }

    @Test
    public void pairedFireIsListedUnavailable() {
        // Without WiFi nothing can answer for this fire, so it must be listed as Unavailable.
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.9", 1234, 4321), "Lounge");

        try (ActivityController<PairedFires> controller = Robolectric.buildActivity(PairedFires.class).setup()) {
            Host.idle(500);
            String screen = Host.screen(controller.get());
            assertTrue(screen, screen.startsWith("Title: Fireplaces\n"));
            assertTrue(screen, screen.contains("\nLounge Unavailable\n"));

            // Coming back to the list, as from settings, adds no second divider or swipe helper.
            RecyclerView rows = controller.get().findViewById(R.id.recycler_view);
            int decorations = rows.getItemDecorationCount();
            // Pausing and resuming must leave the count of item decorations unchanged.
            controller.pause().resume();
            assertEquals(decorations, rows.getItemDecorationCount());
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

    @Test
    public void swipingALocalFireLeftRemovesItOnceConfirmed() {
        // Two fires are paired without WiFi, so both are Unavailable and listed Lounge then Den.
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.2", 100001, 1234), "Lounge");
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.3", 100002, 5678), "Den");

        try (ActivityController<PairedFires> controller = Robolectric.buildActivity(PairedFires.class).setup()) {
            PairedFires activity = controller.get();
            Host.idle(500);
            // Swiping row 0, which is Lounge, must ask before removing it.
            swipeLeft(activity, 0);
            assertEquals("Are you sure you want to remove the fireplace 'Lounge'?", Host.dialogMessage());
            // Declining keeps both rows and the stored pairing.
            Host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
            Host.idle(500);
            assertTrue(Host.screen(activity).contains("\nLounge Unavailable\nDen Unavailable\n"));
            assertTrue(new LocalFireList(Host.context()).isSerialPaired(100001));

            swipeLeft(activity, 0);
            // Confirming removes only Lounge, from the screen and from the store.
            Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
            Host.idle(500);
            assertFalse(Host.screen(activity).contains("Lounge"));
            assertTrue(Host.screen(activity).contains("\nDen Unavailable\n"));
            assertFalse(new LocalFireList(Host.context()).isSerialPaired(100001));
            assertTrue(new LocalFireList(Host.context()).isSerialPaired(100002));
        }
    }

    @Test
    public void storedCredentialsLogInAtStart() {
        CredentialStore.setCredentials(Host.context(), "demo", "fireside");

        try (ActivityController<PairedFires> controller = Robolectric.buildActivity(PairedFires.class).setup()) {
            PairedFires activity = controller.get();
            assertTrue(Host.waitFor(() -> Host.screen(activity).contains("\nLiving room Remote\n"), 5000));
            // The connect button is hidden while logged in.
            assertFalse(activity.findViewById(R.id.smartHeatConnectBtn).isShown());
        }
    }

    @Test
    public void theAccountsFiresAreListedByTheirStateAndDoNotSwipe() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        CredentialStore.setCredentials(Host.context(), "demo", "fireside");

        try (ActivityController<PairedFires> controller = Robolectric.buildActivity(PairedFires.class).setup()) {
            PairedFires activity = controller.get();
            // With both WiFi and the account, each fire is marked by how it can be reached: heard
            // locally, through the server, or neither.
            assertTrue(Host.waitFor(() -> Host.screen(activity).contains("\nLiving room Local\nHoliday house Remote\nWorkshop Unavailable\n"), 5000));
            Host.idle(300);
            // Row 1 is the account's Remote fire; swiping it must bring no dialog.
            swipeLeft(activity, 1);
            assertNull(Host.dialog());
        }
    }

    /** Drags a row of the list from its right edge to its left edge. */
    static void swipeLeft(PairedFires activity, int row) {
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        View item = rows.getChildAt(row);
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Each move is an action and an x position. The finger goes down at x 300, moves left in
        // steps to 0 and lifts, with the events 20 ms apart.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 280}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}};
        for (int i = 0; i < moves.length; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, moves[i][0], moves[i][1], y, 0));
        }
        // This waits up to 2 s for a confirmation dialog but does not check for one, so callers
        // assert on the dialog themselves.
        Host.waitFor(() -> Host.dialog() != null, 2000);
    }
}
