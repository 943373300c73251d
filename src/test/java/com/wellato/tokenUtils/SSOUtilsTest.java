/*
 * Checks that SSOUtils keeps one token per key in the app that AppTest.start() launches. A second
 * insert under the same key replaces the first, a delete makes getToken return null, and an insert
 * after a delete works again.
 */
package com.wellato.tokenUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SSOUtilsTest {
    @Test
    public void tokenIsSavedReplacedAndDeleted() {
        AppTest.start();

        assertTrue(SSOUtils.insertToken("token-1", "key"));
        assertEquals("token-1", SSOUtils.getToken("key"));

        assertTrue(SSOUtils.insertToken("token-2", "key"));
        assertEquals("token-2", SSOUtils.getToken("key"));

        assertTrue(SSOUtils.deleteToken("key"));
        assertNull(SSOUtils.getToken("key"));

        assertTrue(SSOUtils.insertToken("token-3", "key"));
        assertEquals("token-3", SSOUtils.getToken("key"));
    }
}
