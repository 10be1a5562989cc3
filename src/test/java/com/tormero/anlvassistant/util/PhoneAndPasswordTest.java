package com.tormero.anlvassistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone check of the login screen and the form in which a password goes to the server. */
public class PhoneAndPasswordTest {

    @Test
    public void aPhoneIsElevenDigitsStartingWith13To19() {
        assertTrue(StringUtils.isValidPhone("13800000001"));
        assertTrue(StringUtils.isValidPhone("19912345678"));
        assertFalse(StringUtils.isValidPhone("12800000001"));
        assertFalse(StringUtils.isValidPhone("1380000000"));
        assertFalse(StringUtils.isValidPhone("138000000011"));
        assertFalse(StringUtils.isValidPhone("1380000000a"));
        assertFalse(StringUtils.isValidPhone(" 13800000001"));
        assertFalse(StringUtils.isValidPhone(""));
        assertFalse(StringUtils.isValidPhone(null));
    }

    @Test
    public void aPasswordGoesAsTheLowercaseHexMd5OfItsUtf8Bytes() {
        // the digest the server stand-in holds for 13800000001's password
        assertEquals("c50c933b9c666a9b200170a1971ec5ab", PasswordEncoder.encrypt("Passw0rd1"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", PasswordEncoder.encrypt("密码"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", PasswordEncoder.encrypt(""));
        assertNull(PasswordEncoder.encrypt(null));
    }
}
