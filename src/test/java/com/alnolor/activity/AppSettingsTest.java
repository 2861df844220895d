/*
 * Tests the settings screen opened by the home button of PairedFires, once with a logged-in
 * account and once with none. Logging out must forget the stored credentials, clear
 * TcpComm.logged_in and drop the account's fires from the list once it resumes. The After method
 * closes the static server connection a test may have opened.
 */
package com.alnolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnolor.Host;
import com.alnolor.R;
import com.alnolor.util.CredentialStore;
import com.alnolor.util.TcpComm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @After
    public void disconnect() {
        Host.disconnect();
    }

    @Test
    public void logoutForgetsTheAccountAndItsFires() {
        // Credentials are stored before PairedFires starts, so it logs in. Its account fire,
        // listed as Remote, shows that the login worked.
        CredentialStore.setCredentials(Host.context(), "demo", "fireside");
        try (ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class).setup()) {
            assertTrue(Host.waitFor(() -> Host.screen(paired.get()).contains("\nLiving room Remote\n"), 5000));
            Intent settings = home(paired);
            try (ActivityController<AppSettings> controller = Robolectric.buildActivity(AppSettings.class, settings).setup()) {
                AppSettings activity = controller.get();
                // While logged in, the screen shows the version, the username block and Logout.
                assertEquals("Title: AlnoLor\n1.0\n[username_layout]\ndemo\nLogout\n", Host.screen(activity));
                activity.findViewById(R.id.buttonLogout).performClick();
                // After logout, only Login is left below the version.
                assertEquals("Title: AlnoLor\n1.0\nLogin\n", Host.screen(activity));
            }
            assertNull(CredentialStore.getCredentials(Host.context()));
            assertFalse(TcpComm.logged_in);
            // Resuming the list makes it refresh without the account; 500 ms of the main looper
            // let that show.
            paired.resume();
            Host.idle(500);
            assertFalse(Host.screen(paired.get()).contains("Living room"));
            // The connect button shows again once nothing is logged in.
            assertTrue(paired.get().findViewById(R.id.smartHeatConnectBtn).isShown());
        }
    }

    @Test
    public void loginOpensTheLoginScreen() {
        // No credentials are stored here, so settings offers only Login.
        try (ActivityController<PairedFires> paired = Robolectric.buildActivity(PairedFires.class).setup();
             ActivityController<AppSettings> controller = Robolectric.buildActivity(AppSettings.class, home(paired)).setup()) {
            AppSettings activity = controller.get();
            assertEquals("Title: AlnoLor\n1.0\nLogin\n", Host.screen(activity));
            activity.findViewById(R.id.buttonLogin).performClick();
            assertEquals(RemoteLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Taps the action bar's home button of the list; returns the intent it started. */
    private static Intent home(ActivityController<PairedFires> paired) {
        shadowOf(paired.get()).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(paired.get()).getNextStartedActivity();
        // The list is paused, as opening another screen would pause it, before settings is built.
        paired.pause();
        return intent;
    }
}
