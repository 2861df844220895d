/*
 * Tests the login screen end to end: the PairedFires connect button opens RemoteLogin, a wrong
 * password shows an error and stores nothing, and the right one stores the credentials, finishes
 * and opens a PairedFires that lists local, remote and unavailable fires. A blank field or a
 * missing network is refused with a dialog, and the network case leaves PairedFires.tcp_comm
 * unset.
 */
package com.alnolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.alnolor.Host;
import com.alnolor.R;
import com.alnolor.util.CredentialStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoginTest {

    @After
    public void disconnect() {
        Host.disconnect();
    }

    @Test
    public void theConnectButtonLogsInAndListsTheAccountsFires() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        Intent login;
        try (ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class).setup()) {
            View connect = paired.get().findViewById(R.id.smartHeatConnectBtn);
            assertTrue(connect.isShown());
            connect.performClick();
            // Robolectric records a started activity rather than launching it, so the Intent is
            // taken from the shadow and used to build RemoteLogin directly.
            login = shadowOf(paired.get()).getNextStartedActivity();
        }
        Intent list;
        try (ActivityController<RemoteLogin> controller = Robolectric.buildActivity(RemoteLogin.class, login).setup()) {
            RemoteLogin activity = controller.get();
            // With a wrong password the error dialog appears, dismissing it keeps the screen open,
            // and no credentials are stored.
            logIn(activity, "demo", "wrong");
            assertTrue(Host.waitFor(() -> Host.dialog() != null, 5000));
            assertEquals("The username or password you have entered are not correct, please check your spelling and cases then try again.", Host.dialogMessage());
            Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertFalse(activity.isFinishing());
            assertNull(CredentialStore.getCredentials(Host.context()));

            // The right password stores the credentials and finishes the screen; the Intent it
            // starts is used to build the list.
            logIn(activity, "demo", "fireside");
            assertTrue(Host.waitFor(activity::isFinishing, 5000));
            assertEquals("fireside", CredentialStore.getCredentials(Host.context()).getPassword());
            list = shadowOf(activity).getNextStartedActivity();
        }
        try (ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class, list).setup()) {
            PairedFires activity = paired.get();
            assertTrue(Host.waitFor(() -> Host.screen(activity).contains("\nLiving room Local\nHoliday house Remote\nWorkshop Unavailable\n"), 5000));
            // With credentials stored, the list no longer offers the connect button.
            assertFalse(activity.findViewById(R.id.smartHeatConnectBtn).isShown());
        }
    }

    @Test
    public void missingCredentialsOrNetworkAreRefused() {
        try (ActivityController<RemoteLogin> controller = Robolectric.buildActivity(RemoteLogin.class).setup()) {
            RemoteLogin activity = controller.get();
            String[][] cases = {
                    {"", "fireside", "Please enter your smart heat username"},
                    {"demo", "", "Please enter your smart heat password"},
            };
            // Each dialog is dismissed before the next case so that Host.dialogMessage reads the
            // new one.
            for (String[] c : cases) {
                logIn(activity, c[0], c[1]);
                assertEquals(c[2], Host.dialogMessage());
                Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
            }
            // Clearing the active network makes an otherwise valid login fail with the connection
            // message, and tcp_comm stays null.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            logIn(activity, "demo", "fireside");
            assertEquals("No internet connection detected, please check your settings and try again.", Host.dialogMessage());
            assertNull(PairedFires.tcp_comm);
        }
    }

    /**
     * Fills both fields and clicks login, then calls Host.idle(0); callers read the resulting
     * dialog straight after, without waiting.
     */
    static void logIn(RemoteLogin activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.editUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
        Host.idle(0);
    }
}
