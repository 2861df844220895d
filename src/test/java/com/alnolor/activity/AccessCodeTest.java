/*
 * Tests the AccessCode screen, which pairs a fire under a name once its four-digit access code is
 * checked. The first test walks from LocalFireSearch through AccessCode to PairedFires, building
 * each screen from the intent the one before it started. The other tests open AccessCode directly
 * with a LocalFire extra. The enter helper fills both fields, taps the add item and runs the main
 * looper, so the dialog or the finish that follows can be seen. Pairing is checked through a new
 * LocalFireList built on the app context.
 */
package com.alnolor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alnolor.Host;
import com.alnolor.R;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccessCodeTest {

    @Test
    public void tappingAFoundFireAndItsAccessCodePairsIt() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        Intent accessCode;
        try (ActivityController<LocalFireSearch> search = Robolectric.buildActivity(LocalFireSearch.class).setup()) {
            ListView found = search.get().findViewById(R.id.found_fires_listview);
            assertTrue(Host.waitFor(found::isShown, 8000));
            Host.idle(100);
            // Row 1 is the second fire found. That is serial 100002, whose number the AccessCode
            // screen must then show.
            found.performItemClick(found.getChildAt(1), 1, 1);
            // The intent is taken inside the try, so the search screen is closed before AccessCode
            // is built from it.
            accessCode = shadowOf(search.get()).getNextStartedActivity();
        }
        try (ActivityController<AccessCode> controller = Robolectric.buildActivity(AccessCode.class, accessCode).setup()) {
            AccessCode activity = controller.get();
            assertTrue(Host.screen(activity).contains("100002\n"));
            // 5678 is the access code of fire 100002, so this entry must succeed.
            enter(activity, "Den", "5678");
            Intent paired = shadowOf(activity).getNextStartedActivity();
            assertEquals(PairedFires.class.getName(), paired.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            try (ActivityController<PairedFires> list = Robolectric.buildActivity(PairedFires.class, paired).setup()) {
                // Host.screen joins a row's texts on one line, so the name is followed by a space
                // and the fire's status.
                assertTrue(Host.screen(list.get()).contains("\nDen "));
            }
        }
    }

    @Test
    public void eachRejectionKeepsTheScreen() {
        // The fire comes in the intent with code 1234, so this test needs neither WiFi nor a
        // search.
        try (ActivityController<AccessCode> controller = open(new LocalFire("10.77.0.2", 100001, 1234))) {
            AccessCode activity = controller.get();
            // Each case holds a name, a code and the dialog message expected. The cases are an
            // empty name, a 51-character name (one over the limit of 50), an empty code, a code
            // with a letter, and a code that does not match 1234.
            String[][] cases = {
                    {"", "1234", "Please enter a name for this fireplace, Eg... 'Lounge Fireplace'"},
                    {"x".repeat(51), "1234", "Please limit the fireplace name to 50 characters"},
                    {"Lounge", "", "Please enter the access code for this fireplace. This is a four digit number found with the serial number under the batteries of your fireplace remote control unit"},
                    {"Lounge", "12a4", "Please enter a valid access code in the format 'XXXX' Eg... '1234'"},
                    {"Lounge", "4321", "The access code you have entered does not match the selected fireplace"},
            };
            for (String[] c : cases) {
                enter(activity, c[0], c[1]);
                assertEquals(c[2], Host.dialogMessage());
                // Dismissing must leave the screen open, so every case runs on the same activity.
                Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
                assertFalse(activity.isFinishing());
            }
            // None of the rejected entries may have paired the fire.
            assertFalse(new LocalFireList(Host.context()).isSerialPaired(100001));

            // Recreated, as on turning the phone, the screen still shows the fire.
            controller.recreate();
            assertTrue(Host.screen(controller.get()).contains("100001\n"));
        }
    }

    @Test
    public void anAlreadyPairedFireIsRenamedOnlyWhenConfirmed() {
        LocalFire stored = new LocalFire("10.77.0.2", 100001, 1234);
        // The fire is stored as Lounge first, so entering Den with the right code becomes a rename
        // rather than a new pairing.
        new LocalFireList(Host.context()).pairFire(stored, "Lounge");
        try (ActivityController<AccessCode> controller = open(stored)) {
            AccessCode activity = controller.get();
            enter(activity, "Den", "1234");
            assertEquals("The localFire you have selected is already paired with the name 'Lounge'. Would you like to rename it to 'Den'?", Host.dialogMessage());
            // Declining keeps both the stored name and the screen.
            Host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(activity.isFinishing());
            assertEquals("Lounge", new LocalFireList(Host.context()).getFireBySerial(100001).getName());

            enter(activity, "Den", "1234");
            // Confirming stores the new name and closes the screen.
            Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
            assertEquals("Den", new LocalFireList(Host.context()).getFireBySerial(100001).getName());
        }
    }

    private static ActivityController<AccessCode> open(LocalFire fire) {
        Intent intent = new Intent(Host.context(), AccessCode.class).putExtra("local_fire", fire);
        return Robolectric.buildActivity(AccessCode.class, intent).setup();
    }

    private static void enter(AccessCode activity, String name, String code) {
        ((EditText) activity.findViewById(R.id.fire_name_edittxt)).setText(name);
        ((EditText) activity.findViewById(R.id.fire_pin_edittxt)).setText(code);
        // Tapping the add item of the action bar runs the checks on both fields.
        shadowOf(activity).clickMenuItem(R.id.add_local_fire);
        // Runs at least one 50 ms pass of the main looper, so the resulting dialog or started
        // activity can be seen.
        Host.idle(0);
    }
}
