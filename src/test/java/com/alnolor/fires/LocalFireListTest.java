/*
 * Tests how LocalFireList handles discovery replies passed straight into update(): an unknown fire
 * reaches observers with the unpaired name and is not stored, a paired fire heard at a new address
 * is stored at that address, other replies are dropped, and the end of a search round reaches
 * observers as null. It also checks the stored-name lookup and that LocalFireComm.cleanUp stops a
 * search that was queued behind another command.
 */
package com.alnolor.fires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolor.Host;
import com.alnolor.util.StoredFiresDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalFireListTest {

    /** An I AM A FIRE reply for serial 100001 (0x000186A1) and pin 1234 (0x04D2) from ip. */
    private static FirePacket iAmAFire(String ip) {
        return new FirePacket(new byte[]{0x47, FirePacket.RESPONSE_I_AM_A_FIRE, 6, 0, 1, -122, -95, 4, -46, 0, 0, 0, 0, 0, 0x46}, ip);
    }

    @Test
    public void anUnknownFireIsPassedOnUnpairedAndNotStored() {
        LocalFireList list = new LocalFireList(Host.context());
        List<Object> seen = observe(list);
        list.update(list.comm, iAmAFire("10.77.0.2"));

        LocalFire fire = (LocalFire) seen.get(0);
        assertEquals(100001, fire.getSerial());
        assertEquals(1234, fire.getPin());
        assertEquals(LocalFire.UNPAIRED_NAME, fire.getName());
        assertEquals("10.77.0.2", fire.getIp());
        // A separate LocalFireList answers, so the result cannot come from the instance that
        // handled the reply.
        assertFalse(new LocalFireList(Host.context()).isSerialPaired(100001));
    }

    @Test
    public void aPairedFireHeardAtANewAddressIsStoredThere() {
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.9", 100001, 0), "Lounge");
        LocalFireList list = new LocalFireList(Host.context());
        List<Object> seen = observe(list);
        list.update(list.comm, iAmAFire("10.77.0.2"));

        // The fire passed on takes its name from the pairing and its pin from the reply.
        LocalFire fire = (LocalFire) seen.get(0);
        assertEquals("Lounge", fire.getName());
        assertEquals(1234, fire.getPin());
        LocalFire stored = new LocalFireList(Host.context()).getFireBySerial(100001);
        assertEquals("Lounge", stored.getName());
        assertEquals("10.77.0.2", stored.getIp());
    }

    @Test
    public void otherRepliesAreDroppedAndTheEndOfARoundIsPassedOn() {
        LocalFireList list = new LocalFireList(Host.context());
        List<Object> seen = observe(list);
        // A STATUS reply carrying the same data as an I AM A FIRE reply is still dropped, so only
        // the type decides.
        list.update(list.comm, new FirePacket(new byte[]{0x47, FirePacket.RESPONSE_STATUS, 6, 0, 1, -122, -95, 4, -46, 0, 0, 0, 0, 0, 0x46}, "10.77.0.2"));
        assertEquals(0, seen.size());

        // Both the COMMAND_SEARCH_FOR_FIRES value and null reach observers, each passed on as
        // null.
        list.update(list.comm, FirePacket.COMMAND_SEARCH_FOR_FIRES);
        list.update(list.comm, null);
        assertEquals(2, seen.size());
        assertNull(seen.get(0));
        assertNull(seen.get(1));
    }

    @Test
    public void aSerialThatIsNotStoredHasTheBlankName() {
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.2", 100001, 0), "Lounge");
        StoredFiresDataSource stored = new StoredFiresDataSource(Host.context());
        stored.open();
        assertEquals("Lounge", stored.getStoredFireName(100001));
        // 100002 was never paired, so the lookup gives the name of a default LocalFire.
        assertEquals(new LocalFire().getName(), stored.getStoredFireName(100002));
        stored.close();
    }

    @Test
    public void aSearchQueuedBehindACommandIsStoppedByCleanUp() {
        Host.wifi(Host.FIRES_NETWORK_IP, 24);
        LocalFireList list = new LocalFireList(Host.context());
        List<Object> seen = observe(list);
        // The status command is sent first, so the search waits behind it; the wait holds until a
        // LocalFire reaches the observer.
        list.comm.sendPacket(new FirePacket(FirePacket.COMMAND_STATUSPLEASE, null, "10.77.0.3"));
        list.requestSearch();
        assertTrue(Host.waitFor(() -> seen.stream().anyMatch(LocalFire.class::isInstance), 3000));
        LocalFireComm.cleanUp();

        // The search no longer holds the port, so the next screen's command is answered at once.
        FireState state = new FireState("10.77.0.3");
        List<Object> told = new ArrayList<>();
        state.addObserver((observable, data) -> told.add(data));
        state.requestStatus(Host.context());
        assertTrue(Host.waitFor(() -> told.contains(Boolean.FALSE), 1000));
        LocalFireComm.cleanUp();
    }

    /**
     * Collects every observer notification in order, nulls included.
     */
    private static List<Object> observe(LocalFireList list) {
        List<Object> seen = new ArrayList<>();
        list.addObserver((observable, data) -> seen.add(data));
        return seen;
    }
}
