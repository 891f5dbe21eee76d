/*
 * Checks four things: StringUtil.encrypt gives the same output for the same user id, differs from
 * the plaintext, and differs across ids; dencrypt restores the password only with the id it was
 * encrypted under.
 */
package com.ixvavex.testcenter.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** user_table passwords are stored with encrypt(password, userId) and checked the same way. */
public class StringUtilTest {

    @Test
    public void passwordCipherIsReversibleAndKeyedByUser() {
        String stored = StringUtil.encrypt("secret", 42);
        assertNotEquals("secret", stored);
        assertEquals(stored, StringUtil.encrypt("secret", 42));
        assertNotEquals(stored, StringUtil.encrypt("secret", 43));
        assertEquals("secret", StringUtil.dencrypt(stored, 42));
        assertNotEquals("secret", StringUtil.dencrypt(stored, 43));
    }
}
