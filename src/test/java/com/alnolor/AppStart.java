package com.alnolor;

import android.app.Activity;
import android.content.Intent;

import com.alnolor.util.CredentialStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone does, not part of the test run (README): the Application and the
 * launcher activity from the manifest, on the fire stand-ins' WiFi, with the credentials given as
 * -Dusername and -Dpassword stored as a login stores them. It lets real time pass, then prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        if (System.getProperty("username") != null) {
            CredentialStore.setCredentials(Host.context(), System.getProperty("username"), System.getProperty("password"));
        }
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.idle(Long.getLong("seconds", 6) * 1000);
        System.out.println(Host.screen(activity));
    }
}
