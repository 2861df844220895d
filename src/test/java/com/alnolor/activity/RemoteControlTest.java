/*
 * Drives the RemoteControl screen under Robolectric, once against the server that Host reaches and
 * twice on a TcpComm that only records packets. The first test logs in through CredentialStore,
 * opens a remote fire from the PairedFires list, changes and sends two settings, then opens a fire
 * whose state the server cannot give. The recorder tests feed replies straight into onTcpReceive,
 * so they check which status counts, the packets a send produces and the limits of the desired
 * temperature. Screens are compared as the text Host.screen returns.
 */
package com.alnolor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alnolor.Host;
import com.alnolor.R;
import com.alnolor.fires.RemoteFire;
import com.alnolor.util.CredentialStore;
import com.alnolor.util.TcpComm;
import com.alnolor.util.TcpPacket;
import com.alnolor.util.TcpReplies;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /**
     * JUnit runs this after every test, passed or failed, so each one ends with Host.disconnect
     * however it finished.
     */
    @After
    public void disconnect() {
        Host.disconnect();
    }

    @Test
    public void aRemoteFireIsControlledThroughTheServer() {
        // Credentials are stored first so that the PairedFires built next starts with them; the
        // wait then holds up to 5000 ms until the Holiday house row shows as Remote.
        CredentialStore.setCredentials(Host.context(), "demo", "fireside");
        try (ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class).setup()) {
            assertTrue(Host.waitFor(() -> Host.screen(paired.get()).contains("\nHoliday house Remote\n"), 5000));
            // The Intent from row 1 opens the Holiday house fire, as the title checked below
            // confirms.
            Intent open = LocalControlTest.openRow(paired, 1);
            try (ActivityController<RemoteControl> controller = Robolectric.buildActivity(RemoteControl.class, open).setup()) {
                RemoteControl activity = controller.get();
                View refreshing = activity.findViewById(R.id.refreshingDialog);
                // The overlay is up as soon as setup returns because the first status is still
                // awaited; the wait allows 5000 ms for it to clear.
                assertTrue(refreshing.isShown());
                assertTrue(Host.waitFor(() -> !refreshing.isShown(), 5000));
                assertEquals("Title: Holiday house\nFire on [on]\n19°\n17°\nSend (disabled)\n", Host.screen(activity));

                // Toggling power and raising the desired temperature from 19 to 20 marks the
                // screen changed, which enables Send.
                activity.findViewById(R.id.on_off_switch).performClick();
                activity.findViewById(R.id.temp_up_btn).performClick();
                assertEquals("Title: Holiday house\nFire on [off]\n20°\n17°\nSend\n", Host.screen(activity));
                // Sending raises the overlay again until the reply arrives; afterwards the sent
                // values stay on screen and Send is disabled once more.
                activity.findViewById(R.id.send_btn).performClick();
                assertTrue(refreshing.isShown());
                assertTrue(Host.waitFor(() -> !refreshing.isShown(), 5000));
                assertEquals("Title: Holiday house\nFire on [off]\n20°\n17°\nSend (disabled)\n", Host.screen(activity));
            }
            // This fire is built directly rather than taken from the list; the server has no state
            // for it, so the screen shows a dialog and finishes once its positive button is
            // clicked.
            Intent workshop = new Intent(Host.context(), RemoteControl.class).putExtra("Fire", new RemoteFire(300004, "Workshop"));
            try (ActivityController<RemoteControl> controller = Robolectric.buildActivity(RemoteControl.class, workshop).setup()) {
                assertTrue(Host.waitFor(() -> Host.dialog() != null, 5000));
                assertEquals("This fireplace is not currently connected to the server.", Host.dialogMessage());
                Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
                assertTrue(controller.get().isFinishing());
            }
        }
    }

    /**
     * A status for another serial leaves the overlay up, while the one for 300003 fills the
     * screen. After a change, send emits one packet per changed setting, and the overlay stays
     * until a reply shows every sent value.
     */
    @Test
    public void onlyItsOwnStatusCountsAndSendWaitsForEachReply() {
        List<TcpPacket> sent = new ArrayList<>();
        try (ActivityController<RemoteControl> controller = openOnARecorder(sent)) {
            RemoteControl activity = controller.get();
            View refreshing = activity.findViewById(R.id.refreshingDialog);
            // command() takes the four bytes after the start bytes, so this checks that opening
            // the screen first asked for all states.
            assertArrayEquals(TcpPacket.CMD_GET_STATES, command(sent.get(0)));

            // Serial 100001 is not the fire on this screen, so its status is ignored and the
            // overlay stays up.
            activity.onTcpReceive(TcpReplies.status(100001, 3, 30, 25));
            assertTrue(refreshing.isShown());
            activity.onTcpReceive(TcpReplies.status(300003, 3, 22, 18));
            assertFalse(refreshing.isShown());
            assertEquals("Title: Holiday house\nFire on [on]\n22°\n18°\nSend (disabled)\n", Host.screen(activity));

            // Power off and one step down from 22 to 21 make two changes, so send produces two
            // packets.
            activity.onOffSwitch.performClick();
            activity.tempDown();
            activity.send();
            // Packet 0 was the states request, so the setting packets are at 1 and 2, power first,
            // each compared whole.
            assertArrayEquals(new byte[]{3, 0, 0, 0, 5, 0, 0, 0, -29, -109, 4, 0, 0}, data(sent.get(1)));
            assertArrayEquals(new byte[]{4, 0, 0, 0, 6, 0, 0, 0, -29, -109, 4, 0, 21, 0}, data(sent.get(2)));
            assertTrue(refreshing.isShown());
            // The first reply after sending still reports 22 instead of the sent 21, so the
            // overlay stays; the second reports 21 and clears it.
            activity.onTcpReceive(TcpReplies.status(300003, 1, 22, 18));
            assertTrue(refreshing.isShown());
            activity.onTcpReceive(TcpReplies.status(300003, 1, 21, 18));
            assertFalse(refreshing.isShown());
            assertEquals("Title: Holiday house\nFire on [off]\n21°\n18°\nSend (disabled)\n", Host.screen(activity));
        }
    }

    /**
     * Each case sets desired_temp_ directly, steps once and checks the result: below 40 a step up
     * adds one, anything at or above 40 ends at 40 either way, and 0 stepped up or 4 stepped down
     * ends at 4.
     */
    @Test
    public void theDesiredTemperatureStaysWithinFourAndForty() {
        try (ActivityController<RemoteControl> controller = openOnARecorder(new ArrayList<>())) {
            RemoteControl activity = controller.get();
            int[][] cases = {{21, -1, 20}, {40, 1, 40}, {999, 1, 40}, {999, -1, 40}, {0, 1, 4}, {4, -1, 4}};
            for (int[] c : cases) {
                activity.fire.desired_temp_ = c[0];
                if (c[1] > 0) activity.tempUp(); else activity.tempDown();
                assertEquals(c[2], activity.fire.desired_temp_);
            }
            // The last case left the value at the lower limit of 4, so the down button is
            // disabled.
            assertFalse(activity.tempDownBtn.isEnabled());
            activity.fire.desired_temp_ = 39;
            activity.tempUp();
            // Stepping 39 up reaches 40, which disables the up button, and the change enables
            // Send.
            assertFalse(activity.tempUpBtn.isEnabled());
            assertTrue(activity.sendBtn.isEnabled());
        }
    }

    /** RemoteControl for fire 300003 on a connection that only records what is sent. */
    private static ActivityController<RemoteControl> openOnARecorder(List<TcpPacket> sent) {
        // The recorder is placed in the static PairedFires.tcp_comm before the activity is built,
        // so everything RemoteControl sends lands in the list; cleanUp does nothing.
        PairedFires.tcp_comm = new TcpComm() {
            @Override
            public void sendPacket(TcpPacket packet) {
                sent.add(packet);
            }

            @Override
            public void cleanUp() {
            }
        };
        Intent intent = new Intent(Host.context(), RemoteControl.class).putExtra("Fire", new RemoteFire(300003, "Holiday house"));
        return Robolectric.buildActivity(RemoteControl.class, intent).setup();
    }

    /**
     * Skips the four start bytes and returns the command word that follows them.
     */
    private static byte[] command(TcpPacket packet) {
        return java.util.Arrays.copyOfRange(packet.getBytes(), 4, 8);
    }

    /** Command, data length and data of a packet that the screen sent. */
    private static byte[] data(TcpPacket packet) {
        // Drops the four start bytes at the front and the four CRC bytes that TcpPacketTest shows
        // at the end.
        return java.util.Arrays.copyOfRange(packet.getBytes(), 4, packet.getLength() - 4);
    }
}
