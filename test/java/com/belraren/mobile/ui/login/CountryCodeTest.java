package com.belraren.mobile.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Phone numbers at sign-in and binding: the country's minimum length and at least one digit;
 * Taiwan and Thailand drop one leading zero; an unknown SIM country falls back to Taiwan.
 */
public class CountryCodeTest {

    @Test
    public void aNumberMustReachTheCountrysLengthAndHoldDigits() {
        assertTrue(CountryCode.CHINA.isValidPhone("13800138000"));
        assertFalse(CountryCode.CHINA.isValidPhone("1380013800"));
        assertFalse(CountryCode.HONG_KONG.isValidPhone("abcdefgh"));
        assertTrue(CountryCode.HONG_KONG.isValidPhone("91234567"));
    }

    @Test
    public void taiwanAndThailandDropOneLeadingZero() {
        assertEquals("912345678", CountryCode.TAIWAN.stripLeadingZero("0912345678"));
        assertEquals("812345678", CountryCode.THAILAND.stripLeadingZero("0812345678"));
        assertEquals("0612345678", CountryCode.MALAYSIA.stripLeadingZero("0612345678"));
    }

    @Test
    public void theSimCountryPicksTheDialCode() {
        assertEquals(60, CountryCode.findByCountryCode("my").getDialCode());
        assertSame(CountryCode.TAIWAN, CountryCode.findByCountryCode("FR"));
        assertSame(CountryCode.TAIWAN, CountryCode.findByCountryCode(null));
    }

    @Test
    public void aMacauSimPicksMacausDialCode() {
        assertEquals(853, CountryCode.findByCountryCode("mo").getDialCode());
    }
}
