/*
 * Checks DLE byte stuffing: stuff wraps a body in framing bytes and doubles each 0x10 inside it,
 * getStuffedLength predicts the size of the result, and unstuff reads a frame back from a stream
 * or gives null when the frame is malformed.
 */
package com.alnolor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DleTest {

    @Test
    public void stuffingFramesTheBodyAndDoublesEachDle() throws IOException {
        // The body holds one 0x10, so its 4 bytes grow to 9: two opening bytes, five body bytes
        // with the 0x10 doubled, and two closing bytes.
        byte[] body = {1, 0x10, 2, 3};
        byte[] stuffed = Dle.stuff(body, 4);
        assertArrayEquals(new byte[]{0x10, 2, 1, 0x10, 0x10, 2, 3, 0x10, 3}, stuffed);
        assertEquals(9, Dle.getStuffedLength(body, 4));
        assertArrayEquals(body, unstuff(stuffed));
        // An empty body still round-trips and gives an empty array, not null.
        assertArrayEquals(new byte[0], unstuff(Dle.stuff(new byte[0], 0)));
    }

    @Test
    public void malformedFramesGiveNull() throws IOException {
        assertNull(unstuff(new byte[]{0x10, 3, 1, 0x10, 3}));
        assertNull(unstuff(new byte[]{2, 0x10, 1, 0x10, 3}));
        assertNull(unstuff(new byte[]{0x10, 2, 1, 0x10, 5, 0x10, 3}));
        assertNull(unstuff(new byte[]{0x10, 2, 1, 2}));
    }

    private static byte[] unstuff(byte[] bytes) throws IOException {
        return Dle.unstuff(new ByteArrayInputStream(bytes));
    }
}
