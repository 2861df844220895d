package com.alnolor.fires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alnolor.Host;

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
        assertFalse(new LocalFireList(Host.context()).isSerialPaired(100001));
    }

    @Test
    public void aPairedFireHeardAtANewAddressIsStoredThere() {
        new LocalFireList(Host.context()).pairFire(new LocalFire("10.77.0.9", 100001, 0), "Lounge");
        LocalFireList list = new LocalFireList(Host.context());
        List<Object> seen = observe(list);
        list.update(list.comm, iAmAFire("10.77.0.2"));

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
        list.update(list.comm, new FirePacket(new byte[]{0x47, FirePacket.RESPONSE_STATUS, 6, 0, 1, -122, -95, 4, -46, 0, 0, 0, 0, 0, 0x46}, "10.77.0.2"));
        assertEquals(0, seen.size());

        list.update(list.comm, FirePacket.COMMAND_SEARCH_FOR_FIRES);
        list.update(list.comm, null);
        assertEquals(2, seen.size());
        assertNull(seen.get(0));
        assertNull(seen.get(1));
    }

    private static List<Object> observe(LocalFireList list) {
        List<Object> seen = new ArrayList<>();
        list.addObserver((observable, data) -> seen.add(data));
        return seen;
    }
}
