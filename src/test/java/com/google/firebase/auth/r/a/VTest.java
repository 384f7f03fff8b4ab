/*
 * Checks that each call to v.a builds a new u holding v's string, and that an empty string is
 * refused with IllegalArgumentException.
 */
package com.google.firebase.auth.r.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class VTest {
    @Test
    public void buildsANewRequestHoldingTheStringEachTime() {
        v builder = new v("oturum-anahtari");
        u first = builder.a();
        assertEquals("oturum-anahtari", first.a());
        // A second call returns a different object, so a request is never reused.
        assertNotSame(first, builder.a());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnEmptyString() {
        new v("");
    }
}
